package unnamed;

final class RequestWorker extends Thread {
    public final void run()
    {
        ApiRequest.workerCount++;
        ApiRequest.workerRunning = true;
        while (ApiRequest.workerRunning) {
            try{
                if (ApiRequest.queue.size() > 0) {
                    try {
                        final ApiRequest job = (ApiRequest) ApiRequest.queue.elementAt(0);
                        ApiRequest.queue.removeElementAt(0);
                        if (job != null) {
                            try {
                                job.status = 0; /* starting */
                                job.execute();                                
                                job.status = 1; /* done */
                            } catch (Exception ex) {
                                job.status = 2; /* failed */
                            }
                        }
                    } catch (Exception ex) {
                    }
                } else {                    
                    break;
                }
            } catch (Exception ex) {

            }
        }
        ApiRequest.workerRunning = false;
        ApiRequest.workerCount--;
    }
}
