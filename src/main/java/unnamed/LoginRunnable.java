package unnamed;

/**
 * Hands the username and password to submitLogin on the thread that runs it.
 */
final class LoginRunnable implements Runnable
{
    private final AccountService screen;
    private final String username;
    private final String password;
    
    LoginRunnable(final AccountService screen, final String username, final String password) {
        this.screen = screen;
        this.username = username;
        this.password = password;
    }
    
    public final void run() {
        this.screen.submitLogin(this.username, this.password);
    }
}
