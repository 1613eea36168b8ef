/*
 * Holds the database and collection hint texts for a masking tab. Three static factories give
 * default prompts, empty hints or caller-supplied hints. The three-argument constructor first
 * delegates to the owner-only one, then overwrites both defaults.
 */
package t3.utils.export.f;

import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.MaskingTabView;

public class HintsBuilder {

  MaskingTabView owner;
  String databaseHint = "Type the database name or drag and drop";
  String collectionHint = "Type the collection name or drag and drop";

  private HintsBuilder(MaskingTabView owner){
    this.owner = owner;
  }
  private HintsBuilder(MaskingTabView owner, String dbHint, String cHint){
    this(owner);
    this.databaseHint = dbHint;
    this.collectionHint = cHint;
  }

  public static HintsBuilder create(MaskingTabView owner){
    return new HintsBuilder(owner);
  }
  public static HintsBuilder createEmpty(MaskingTabView owner){
    return new HintsBuilder(owner, "", "");
  }
  public static HintsBuilder createWithHints(MaskingTabView owner, String dbHint, String cHint){
    return new HintsBuilder(owner, dbHint, cHint);
  }
}
