/*
 * Saved state for a SQL import tab, with type SqlImportTab at version 1 and tied to the SQL_IMPORT
 * feature. createView builds a DocumentRecord from it.
 */
package t3.utils.export.f.a;

import java.util.Map;

import t3.utils.Feature;
import t3.utils.an.StateParams;
import t3.utils.an.StateRegistry;

public class SqlImportTab extends t3.utils.an.State {

  public SqlImportTab() {
    super();
  }

  public SqlImportTab(Map map) {
    super(map);
  }

  @Override
  public int getVersion() {
    return 1;
  }

  @Override
  public String getType() {
    return "SqlImportTab";
  }

  @Override
  public Feature getAppFeature() {
    return Feature.SQL_IMPORT;
  }

  public DocumentRecord createTab(StateParams params) {
    return new DocumentRecord(this, params);
  }

  @Override
  public StateRegistry createView(final StateParams params) {
    return createTab(params);
  }
}
