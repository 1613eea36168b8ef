/*
 * Composite subclass that adds nothing; construction passes straight through.
 */
package t3.utils.gui.preferences2;

import org.eclipse.swt.widgets.Composite;

public class PlainComposite extends Composite {
   public PlainComposite(Composite parent, int style) {
      super(parent, style);
   }
}
