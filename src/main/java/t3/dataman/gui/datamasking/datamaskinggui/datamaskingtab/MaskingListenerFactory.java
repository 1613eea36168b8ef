/*
 * Collects the masked fields, decides in configure whether shuffling is needed, and gives the same
 * field list and log to the MaskingListener it builds.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;

import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.log.LogPair;
import t3.utils.export.output.DocumentExporter;

/**
 * Builds the MaskingListener that masks documents on their way to an exporter.
 */
public class MaskingListenerFactory {

    private final DocumentExporter target;
    private final List<FieldNode> fields = new ArrayList<>();
    private final LogPair log;
    private boolean shuffling;

    private MaskingListenerFactory(DocumentExporter target, List<?> rules, LogPair log) {
        this.target = target;
        // Each element is cast to FieldNode, so a list holding anything else throws here.
        rules.forEach(rule -> fields.add((FieldNode) rule));
        this.log = log == null ? new LogPair() : log;
    }

    /**
     * @param rules the masked fields (UndoableAction.getRules()); an empty list masks nothing
     * @param log   the session's logs, or null for logs of this run only
     */
    public static MaskingListenerFactory create(DocumentExporter target, List<?> rules, LogPair log) {
        return new MaskingListenerFactory(target, rules, log);
    }

    /**
     * Finds out from the rules whether documents must be held for shuffling.
     */
    public MaskingListenerFactory configure() {
        // One SHUFFLING rule, on any type of any field, is enough to hold all documents until
        // finish.
        shuffling = fields.stream().flatMap(f -> f.getRules().stream())
                .anyMatch(r -> r.getTechnique() == MaskingTechnique.SHUFFLING);
        return this;
    }

    /**
     * If configure() was not called first, shuffling stays false.
     */
    public MaskingListener build() {
        return new MaskingListener(target, fields, log, shuffling);
    }
}
