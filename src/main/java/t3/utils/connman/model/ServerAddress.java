/*
 * A mutable host and port for a form. Setting null stores an empty address, so the address is
 * never null; the port starts at 0.
 */
package t3.utils.connman.model;

/**
 * A host and port as edited in a form.
 */
public class ServerAddress {
    private String address = "";
    private int port;

    public ServerAddress() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address == null ? "" : address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
