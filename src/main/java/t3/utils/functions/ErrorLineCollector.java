/*
 * Collects the line numbers of visited ANTLR error nodes, as strings, into a caller-supplied Set,
 * and stops adding once the Set holds three.
 */
package t3.utils.functions;

import java.util.Set;

import org.antlr.v4.runtime.tree.ErrorNode;

import t3.utils.script.parser.tree.ErrorNodeVisitor;

class ErrorLineCollector extends ErrorNodeVisitor {
    final Set lines;
    final FunctionServiceImpl owner;
	
    ErrorLineCollector(FunctionServiceImpl owner, Set lines) {
        this.owner = owner;
        this.lines = lines;
    }
    
	@Override
	public void visitErrorNode(final ErrorNode node) {
		// A repeated line adds nothing to the Set, so later errors on other lines can still fill
		// it.
		if (lines.size() < 3) { lines.add(""+node.getSymbol().getLine()); }
	}
}
