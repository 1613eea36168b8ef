/*
 * Adapts an ExportSource into a LabelSource by reading its name, two level names and their styles
 * on each call. It joins them into a breadcrumb of the form name > level1 > level2.
 */
package t3.dataman.gui.scriptmodel;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

import t3.utils.PluralUtils;
import t3.utils.export.LabelSource;
import t3.utils.export.source.ExportSource;

public class ConnectionLabel implements LabelSource {

	private final ExportSource connection;

	public ConnectionLabel(ExportSource connection) {
		this.connection = connection;
	}

	@Override
	public String getText() {
		// name > level 1 > level 2
		StringBuilder buf = new StringBuilder(getName());
		// A blank level 1 hides level 2 as well: name "a", level1 "", level2 "c" gives just "a".
		if (StringUtils.isNotBlank(getLevel1Text())) {
			buf.append(" > " + getLevel1Text());
			if (StringUtils.isNotBlank(getLevel2Text())) {
				buf.append(" > " + getLevel2Text());
			}
		}

		return buf.toString();
	}

	@Override
	public StyledString getStyledText() {
		// name > level 1 > level 2, with styled levels
		StyledString buf = new StyledString(getName());
		if (StringUtils.isNotBlank(getLevel1Text())) {
			buf.append(" > ").append(PluralUtils.styleText(getLevel1Text(), getLevel1Style()));

			if (StringUtils.isNotBlank(getLevel2Text())) {
				buf.append(" > ").append(PluralUtils.styleText(getLevel2Text(), getLevel2Style()));
			}
		}

		return buf;
	}

	@Override
	public String getLevel1Text() {
		return connection.getLevel1Name();
	}

	@Override
	public String getLevel2Text() {
		return connection.getLevel2Name();
	}

	@Override
	public String getLevel1Style() {
		return connection.getLevel1Style();
	}

	@Override
	public String getLevel2Style() {
		return connection.getLevel2Style();
	}

	@Override
	public String getName() {
		return connection.getName();
	}
}
