/*
 * Implements ANTLR's ParseTreeListener with every callback empty, so a walk with this class alone
 * has no effect; a subclass overrides visitErrorNode to act on error nodes.
 */
package t3.utils.script.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Walks a script's parse tree (ParseTreeWalker.DEFAULT.walk) and hands each syntax error node to
 * visitErrorNode; the other nodes are passed over.
 */
public class ErrorNodeVisitor implements ParseTreeListener {

    /**
     * The walker calls this once for each ErrorNode it reaches, in tree order.
     */
    @Override
    public void visitErrorNode(ErrorNode node) {
    }

    @Override
    public void visitTerminal(TerminalNode node) {
    }

    @Override
    public void enterEveryRule(ParserRuleContext ctx) {
    }

    @Override
    public void exitEveryRule(ParserRuleContext ctx) {
    }
}
