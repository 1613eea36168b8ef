/*
 * Mutable display item with an optional name, icon and description, each returned in an Optional
 * so absent values come back empty. The untyped user data links the item to the model object it
 * was built from; PathListModel stores a StatsNode there and SelectionForwarder casts it back.
 */
package schema.stats;

import java.util.Optional;

import javafx.scene.image.Image;

public class SchemaNode {
	private String name;
	private Image icon;
	private String description;
	private Object userData;

	public SchemaNode() {
	}

	public SchemaNode(String name) {
		this.name = name;
	}

	public SchemaNode(String name, Image icon) {
		this.name = name;
		this.icon = icon;
	}

	public SchemaNode(String name, Image icon, String description) {
		this.name = name;
		this.icon = icon;
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setIcon(Image icon) {
		this.icon = icon;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public Optional getName() {
		return Optional.ofNullable(name);
	}

	public Optional getIcon() {
		return Optional.ofNullable(icon);
	}

	public Optional getDescription() {
		return Optional.ofNullable(description);
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

}
