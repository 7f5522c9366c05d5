/*
 * Worker loop run on the DoneDataTest pool: it takes URLs from the shared TaskQueue and passes
 * each to TestSpeed.getFileFromUrl until its thread is interrupted.
 */
package cn.cytenix.netrecord.base.problem;

class HttpRequestThread extends Thread
{
    @Override
    public void run()
    {
        boolean hadExitThreadCount = false;
        // The pool calls run on its own thread, so this checks the flag that shutdownNow sets; an
        // interrupted sleep restores the flag in the catch below.
        while (!Thread.currentThread().isInterrupted())
        {
            try
            {
                String url = DoneDataTest.TaskQueue.poll();
                if (url != null)
                {
                    if (!DoneDataTest.isFinish)
                    {
                        // Taking a URL while the test is running re-arms the exit count for a
                        // later run.
                        if (hadExitThreadCount)
                            hadExitThreadCount = false;
                    }
                    TestSpeed.getFileFromUrl(url);
                }
                else
                {
                    Thread.sleep(10);
                }
                if (DoneDataTest.isFinish)
                {
                    // Counted once per finish, under the shared lock.
                    if (!hadExitThreadCount)
                    {
                        DoneDataTest.threadExitCountLock.lock();
                        DoneDataTest.threadExitCount++;
                        hadExitThreadCount = true;
                        DoneDataTest.threadExitCountLock.unlock();
                    }
                }
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }
}
