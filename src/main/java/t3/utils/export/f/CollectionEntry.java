/*
 * Represents one collection under a database node in the import tree. It records its source file
 * and an enabled flag, registers itself with its parent, and pairs original and current names into
 * a masking field.
 */
package t3.utils.export.f;

import java.nio.file.Path;

import t3.utils.connman.ConnectionInfo;
import t3.utils.export.formatoptions.MaskableField;

public class CollectionEntry extends ImportNode {

  private boolean enabled = false;

  public CollectionEntry(String shortName, DatabaseNode parent, Path file, ConnectionInfo dbServer, Boolean isEnabled) {

    super(shortName, dbServer, parent);

    // The Boolean is unboxed here, so a null isEnabled throws NullPointerException.
    this.enabled = isEnabled;

    setPath(file);

    parent.addCollection(this);
  }

  public boolean isEnabled() {

    return enabled;
  }

  @Override
  public String toString() {

    return getParent().getName() + "." + getName();
  }

  public MaskableField toFormatOptions() {

    return new MaskableField(
        getParent().getOriginalName(),
        getOriginalName(),
        getParent().getName(),
        getName());
  }
}
