package stubs.mongo;

import de.bwaldvogel.mongo.bson.Document;

/**
 * Stand-in for what a MongoDB server answers to the collection copy (Copy collection...): its
 * collStats says whether the collection is capped, which the in-memory backend leaves out (it
 * has no capped collections, so the answer is false).
 */
final class TransferCommands {

    private TransferCommands() {
    }

    static Document collStats(Document reply) {
        if (!reply.containsKey("capped")) {
            reply.put("capped", false);
        }
        return reply;
    }
}
