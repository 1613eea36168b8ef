/*
 * SWT composite for editing proxy connection parameters through a type combo, a protocol combo and
 * an address-and-port form. loadParameters pushes a ProxyConnectionParameters into these widgets.
 * After the user edits them, validate checks the input and getParameters builds a new instance
 * through ProxyConnectionParameters.create. The address form reads and writes the shared
 * proxyParams object rather than a copy of its own. The protocol and address controls are visible
 * only while the CUSTOM type is selected. The constructor creates every control in buildLayout, so
 * loadParameters and the other public methods can rely on them existing.
 */
package t3.utils.proxy;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.FieldBinding;
import t3.utils.connman.model.ServerAddress;
import t3.utils.gui.FormBinder;
import t3.utils.gui.FormPanel;
import t3.utils.gui.ResultsController;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutBuilder;

public class ProxySettingsPanel extends Composite {
	
	/**
	 * Shared holder for host and port. The binding below writes it, loadParameters fills it, and
	 * getParameters and validate read it.
	 */
	ServerAddress proxyParams = new ServerAddress();

	private final FormBinder binder = new FormBinder();

	/**
	 * Both lambdas ignore their target argument. The setter copies address and port from the
	 * form's value into proxyParams, and the getter always returns proxyParams itself.
	 */
	private FieldBinding proxyAddressBinding = new FieldBinding(ServerAddress.class,
			(BiConsumer<ServerAddress, ServerAddress>) (target, source) -> { proxyParams.setAddress(source.getAddress());
								  proxyParams.setPort(source.getPort());},
			(Function<ServerAddress, ServerAddress>) target -> proxyParams,
			"Proxy Address:");

	private Label typeLabel;
	private ResultsController typeCombo;

	private Label protocolLabel;
	private ResultsController protocolCombo;
	private FormPanel addressPanel;


	public ProxySettingsPanel(final Composite parent) {
		super(parent, SWT.NONE);

		setLayout(LayoutBuilder.defaults().build());
		buildLayout(this);
	}

	private void buildLayout(final Composite parent) {
		final Composite schemePanel = new Composite(parent, SWT.NONE);
		schemePanel.setLayoutData(GridDataBuilder.builder().grab(true, true).build());

		final GridLayout layout2 = LayoutBuilder.builder().columns(2).equalWidth(false).spacing(10, 10).margins(10, 5).extendedMargins(0, 0, 10, 0).build();

		schemePanel.setLayout(layout2);

		this.typeLabel = new Label(schemePanel, SWT.NONE);
		this.typeLabel.setText("Proxy type:");
		this.typeLabel.setLayoutData(GridDataBuilder.builder().grab(false, false).indent(0, 2).build());

		this.typeCombo = ResultsController.create(schemePanel, ProxyType.class, null, (Function<ProxyType, String>) ProxyType::getDescription);
		this.typeCombo.setLayoutData(GridDataBuilder.builder().grab(true, false).build());
		// Changing the type toggles the CUSTOM-only controls at once, not only when parameters are
		// loaded.
		this.typeCombo.onSelection((Consumer<ProxyType>) this::updateVisibility);

		this.protocolLabel = new Label(schemePanel, SWT.NONE);
		this.protocolLabel.setLayoutData(GridDataBuilder.builder().grab(false, false).indent(0, 2).build());
		this.protocolLabel.setText("Proxy protocol:");

		this.protocolCombo = ResultsController.create(schemePanel, ProxyProtocol.class, null, (Function<ProxyProtocol, String>) ProxyProtocol::getText);
		this.protocolCombo.setLayoutData(GridDataBuilder.builder().grab(true, false).build());

		addressPanel = binder.createPanel(schemePanel, proxyAddressBinding, () -> proxyParams);
	}

	public void loadParameters(final ProxyConnectionParameters params) {
		this.typeCombo.setSelected(params.getType());

		ProxyProtocol protocol = params.getProtocol();

		// Preselect HTTP when no protocol has been chosen yet
		if (protocol == ProxyProtocol.NONE) {
			protocol = ProxyProtocol.HTTP;
		}

		this.protocolCombo.setSelected(protocol);
		this.proxyParams.setAddress(params.getHost());
		this.proxyParams.setPort(params.getPort());

		// Runs after the loaded host and port have been copied into proxyParams, the object the
		// panel is bound to.
		addressPanel.activate();

		updateVisibility((ProxyType) this.typeCombo.getSelected());
	}


	public ProxyConnectionParameters getParameters() {
		// With NONE or DEFAULT selected, the protocol, host and port read here are discarded by
		// create.
		return ProxyConnectionParameters.create((ProxyType) this.typeCombo.getSelected(), (ProxyProtocol) this.protocolCombo.getSelected(), proxyParams.getAddress(), proxyParams.getPort());
	}

	public void validate() {
		// Only CUSTOM requires an address; other types pass with no checks. After the form's own
		// validation, a blank address or port 0 is rejected, so an address of "  " with port 8080
		// fails.
		if (this.typeCombo.getSelected() == ProxyType.CUSTOM) {
			addressPanel.validate();
			
			if(proxyParams.getAddress().trim().isEmpty() || proxyParams.getPort() == 0)
					throw new RuntimeException("Proxy address is not specified");
		}
	}

	private void updateVisibility(ProxyType prot) {
		// True only for CUSTOM, the one type whose protocol and address end up in the built
		// parameters.
		boolean favourite = prot == ProxyType.CUSTOM;
		this.protocolCombo.setVisible(favourite);
		this.protocolLabel.setVisible(favourite);
		addressPanel.setVisible(favourite);
	}


}
