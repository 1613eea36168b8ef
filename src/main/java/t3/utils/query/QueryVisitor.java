/*
 * Visitor contract for visiting Visitables, registering per-class encoder functions and visiting
 * codecs.
 */
package t3.utils.query;

import java.util.function.Function;

public interface QueryVisitor {


    void visit(Visitable mongodbQuery);

    void register(Class c, Function encoder);

    void visitCodec(Codec codec);
}
