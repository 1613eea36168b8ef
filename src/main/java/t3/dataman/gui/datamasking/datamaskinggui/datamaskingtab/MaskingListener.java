/*
 * Wraps another DocumentExporter and masks each document before passing it on, normalizing it
 * first and applying every field's rules in list order. Without shuffling, each document goes
 * straight to the target. With shuffling, all documents stay in memory until finish calls
 * MaskingRules.shuffle, and only then are they written, so the target sees no document before
 * finish. The shuffler is registered for this run's log in open and unregistered in close.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;

import app.utils.document.Document2;
import t3.j.DocumentNormalizer;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.log.LogPair;
import t3.utils.export.output.DocumentExporter;
import t3.utils.export.output.ProgressListener2;

/**
 * Masks each document by the rules of its fields before the wrapped exporter writes it. With a
 * shuffling rule, the documents are held until finish, when the collected values are shuffled
 * across them and they are written.
 */
public class MaskingListener implements DocumentExporter {

    private final DocumentExporter target;
    private final List<FieldNode> fields;
    private final LogPair log;
    private final boolean shuffling;
    private final List<Document2> held = new ArrayList<>();
    private boolean registered;

    MaskingListener(DocumentExporter target, List<FieldNode> fields, LogPair log, boolean shuffling) {
        this.target = target;
        this.fields = fields;
        this.log = log;
        this.shuffling = shuffling;
    }

    public LogPair getLog() {
        return log;
    }

    @Override
    public void open() {
        MaskingRules.registerShuffler(log);
        // Remembered so that close unregisters only after open has registered, and at most once.
        registered = true;
        target.open();
    }

    @Override
    public void write(Document2 document, ProgressListener2 progressListener) {
        // fields whose type was left to the value (SQL import's Autodetect) take the rules of their value's type
        DocumentNormalizer.normalize(document);
        for (FieldNode field : fields) {
            MaskingRules.maskField(document, field, log);
        }
        if (shuffling) {
            // Every document of the run is kept here, so memory grows with the size of the source.
            held.add(document);
        } else {
            target.write(document, progressListener);
        }
    }

    @Override
    public void finish(ProgressListener2 progressListener) {
        if (shuffling) {
            MaskingRules.shuffle(log);
            for (Document2 document : held) {
                target.write(document, progressListener);
            }
            held.clear();
        }
        target.finish(progressListener);
    }

    @Override
    public void close() {
        // The finally block unregisters the shuffler even when closing the target throws.
        try {
            target.close();
        } finally {
            if (registered) {
                registered = false;
                MaskingRules.unregisterShuffler(log);
            }
        }
    }

    @Override
    public String getWarning() {
        return target.getWarning();
    }
}
