/*
 * Mutable tree node for showing tasks. Each node holds a user object, styled text, an image and an
 * enabled flag, and adds itself to its parent's children when built with a parent. getTask finds
 * the task whether the user object is a Task or a TaskLabel.
 */
package t3.utils.tasks;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

public class TaskTreeNode {
	final List children = new ArrayList<>();
	final TaskTreeNode parent;
	final Object userObject;
	StyledString text = new StyledString("");
	Image image = null;
	boolean enabled = true;

	public TaskTreeNode(Object userObject) {
		this(null, userObject);
	}

	/**
	 * The node registers with its parent here, so a node built with a parent must not also be
	 * passed to addChild, or it would appear twice.
	 */
	public TaskTreeNode(TaskTreeNode parent, Object userObject) {
		this.parent = parent;
		this.userObject = userObject;
		if (parent != null) {
			this.parent.addChild(this);
		}
	}

	public void setText(String text) {
		this.text = new StyledString(text);
	}

	public void setStyledText(StyledString text) {
		this.text = text;
	}

	public StyledString getStyledText() {
		return text;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	public void addChild(TaskTreeNode child) {
		children.add(child);
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public Object getUserObject() {
		return userObject;
	}

	/**
	 * Returns a new array, so callers cannot change the child list through it.
	 */
	public TaskTreeNode[] getChildren() {
		return (TaskTreeNode[]) children.toArray(new TaskTreeNode[0]);
	}

	public TaskTreeNode getParent() {
		return parent;
	}

	public Task getTask() {
		if (userObject instanceof Task) {
			return (Task) userObject;
		}
		if (userObject instanceof TaskLabel) {
			return ((TaskLabel) userObject).getTask();
		}
		// Any other user object, or null, yields null.
		return null;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * True only when the node is enabled and has at least one child; an enabled leaf reports
	 * false.
	 */
	public boolean isEnabledWithChildren() {
		return hasChildren() && enabled;
	}

}
