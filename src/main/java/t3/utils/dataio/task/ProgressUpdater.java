/*
 * Feeds the exporter's skipped and written counts into the shared TransferProgress; skipped
 * documents are added to the read counter.
 */
package t3.utils.dataio.task;

class ProgressUpdater implements t3.utils.export.output.ProgressListener2 {
    final TransferProgress progress;
    final DataTransferTask task;

    ProgressUpdater(DataTransferTask task, TransferProgress progress) {
        this.task = task;
        this.progress = progress;
    }

    @Override
    public void skipped(int count) {
        progress.addRead(count);
    }

    @Override
    public void written(int count) {
        progress.addWritten(count);
    }
}
