package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

/**
 * Applies the technique kind chosen in the combo to the model's action and updates the controller.
 */
class TechniqueComboListener extends SelectionAdapter {
    final MaskingTabView owner;

    TechniqueComboListener(MaskingTabView owner) {
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // The combo index is matched against MaskingTechnique ordinals, so combo entries must follow
        // the enum's declaration order. Index -1, meaning no selection, matches nothing and throws
        // below.
        List selectedList = EnumSet.allOf(MaskingTechnique.class).stream()
                .filter(x -> x.ordinal() == owner.techniqueCombo.getSelectionIndex()).toList();
        if (selectedList.size() != 1) {
            throw new IllegalStateException("Invalid combo selection");
        }
        // Failures while applying the kind are logged and not rethrown.
        try {
            owner.model.getAction().setTechniqueKind((MaskingTechnique) selectedList.get(0));
            owner.treeComposite.getController().update();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }
}
