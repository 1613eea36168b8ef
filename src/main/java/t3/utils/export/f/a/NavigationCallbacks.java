/*
 * Passes the connection field's select and clear actions straight to the document record's
 * selectConnection and clearConnection.
 */
package t3.utils.export.f.a;

import t3.utils.export.i.ConnectionFieldListener;

class NavigationCallbacks implements ConnectionFieldListener {

  final DocumentRecord owner;

  NavigationCallbacks(DocumentRecord owner) {
    this.owner = owner;
  }

  @Override
  public void onSelectConnection() {
    owner.selectConnection();
  }

  @Override
  public void onClearConnection() {
    owner.clearConnection();
  }
}
