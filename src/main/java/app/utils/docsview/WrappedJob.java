/*
 * Adapts a FunctionTask to the AbstractJob type of the owning controller: execute runs the task,
 * and getDelay passes on the task's own delay.
 */
package app.utils.docsview;

import t3.utils.query.jobs.FunctionTask;

class WrappedJob extends AbstractJob {

    private final FunctionTask job;
    final DocumentUpdateController owner;

    public WrappedJob(DocumentUpdateController owner, FunctionTask job) {
        super(owner);
        this.owner = owner;
        this.job = job;
    }

    @Override
    public void execute() {
        job.run();
    }

    @Override
    public long getDelay() {
        return job.getDelay();
    }


}
