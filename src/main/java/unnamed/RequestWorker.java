/*
 * A background thread that takes jobs from the front of the shared ApiRequest pending queue, runs
 * each one and records its outcome in the job's kind field. It stops once the queue is empty.
 */
package unnamed;

final class RequestWorker extends Thread {
    public final void run()
    {
        // The static counter and flag are shared with ApiRequest and are undone after the loop.
        ApiRequest.workerCount++;
        ApiRequest.workerRunning = true;
        while (ApiRequest.workerRunning) {
            try{
                if (ApiRequest.pending.size() > 0) {
                    try {
                        final ApiRequest job = (ApiRequest) ApiRequest.pending.elementAt(0);
                        ApiRequest.pending.removeElementAt(0);
                        if (job != null) {
                            try {
                                job.kind = 0; /* starting */
                                job.execute();                                
                                job.kind = 1; /* done */
                            } catch (Exception ex) {
                                // An exception from the job marks only that job as failed, and the
                                // worker goes on to the next one.
                                job.kind = 2; /* failed */
                            }
                        }
                    } catch (Exception ex) {
                    }
                } else {                    
                    // An empty queue ends the thread rather than making it wait for new work.
                    break;
                }
            } catch (Exception ex) {

            }
        }
        ApiRequest.workerRunning = false;
        ApiRequest.workerCount--;
    }
}
