/*
 * Registers the onboarding tab as a State of type "OnboardingTab" with priority 1. Its handler is
 * a new OnboardingView built from the given params.
 */
package t3.dataman.gui.onboarding;

import java.util.Map;

import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.state.StateRegistry;

public class OnboardingTab extends State {

	public OnboardingTab() {
	}

	/**
	 * Rebuilds the tab from its serialized map through State.
	 */
	public OnboardingTab(Map<String, String> serialized) {
		super(serialized);
	}

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public String getType() {
		return "OnboardingTab";
	}

	public OnboardingView newView(StateParams params) {
		return new OnboardingView(this, params);
	}

	@Override
	public StateRegistry createHandler(StateParams params) {
		return newView(params);
	}
}
