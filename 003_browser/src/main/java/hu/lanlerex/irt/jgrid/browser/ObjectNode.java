package hu.lanlerex.irt.jgrid.browser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.swing.tree.DefaultMutableTreeNode;

import net.jini.core.entry.Entry;

/**
 * A node of an attribute tree: an attribute (the top of an entry) or one public field of the
 * object above it, holding the field's value.
 */
class ObjectNode extends DefaultMutableTreeNode
{
	private Object object;
	private final String fieldName;
	private final boolean controllable;

	/**
	 * A node for an attribute, or a label such as the root's.
	 */
	public ObjectNode(Object object, boolean controllable)
	{
		this(object, null, controllable);
	}

	private ObjectNode(Object object, String fieldName, boolean controllable)
	{
		super(object);
		this.object = object;
		this.fieldName = fieldName;
		this.controllable = controllable;
	}

	/**
	 * Adds a node for each public instance field of this node's object, and below each the
	 * fields of a value that is not a plain value.
	 */
	void addFieldNodes()
	{
		if (object == null)
			return;
		Field[] fields = object.getClass().getFields();
		for (int i = 0; i < fields.length; i++) {
			if (Modifier.isStatic(fields[i].getModifiers()))
				continue;
			try {
				ObjectNode child = new ObjectNode(fields[i].get(object), fields[i].getName(), controllable);
				add(child);
				if (!child.isPlain())
					child.addFieldNodes();
			} catch (IllegalAccessException e) {
			}
		}
	}

	private boolean isPlain()
	{
		return object == null || object.getClass().isArray() || object.getClass().getName().startsWith("java.");
	}

	public Object getObject()
	{
		return object;
	}

	/**
	 * Changes the value of this node only; setObjectRecursive stores it in the attribute.
	 * 
	 * @return The value before.
	 */
	public Object setValue(Object value)
	{
		Object old = object;
		object = value;
		setUserObject(value);
		return old;
	}

	/**
	 * Stores this node's value in the field of the object above it, and so on up to the
	 * attribute.
	 */
	public void setObjectRecursive() throws NoSuchFieldException, IllegalAccessException
	{
		if (fieldName == null)
			return;
		ObjectNode parent = (ObjectNode)getParent();
		parent.getObject().getClass().getField(fieldName).set(parent.getObject(), object);
		parent.setObjectRecursive();
	}

	/**
	 * @return The attribute this node belongs to.
	 */
	public Object getEntryTop()
	{
		ObjectNode node = this;
		while (!node.isEntryTop())
			node = (ObjectNode)node.getParent();
		return node.getObject();
	}

	public boolean isEntryTop()
	{
		return fieldName == null && object instanceof Entry;
	}

	public boolean isControllable()
	{
		return controllable;
	}

	/**
	 * Only text fields take the text typed in.
	 */
	public boolean isEditable()
	{
		if (fieldName == null)
			return false;
		try {
			ObjectNode parent = (ObjectNode)getParent();
			return parent.getObject().getClass().getField(fieldName).getType() == String.class;
		} catch (NoSuchFieldException e) {
			return false;
		}
	}

	public String toString()
	{
		if (fieldName != null)
			return fieldName + ": " + object;
		return object instanceof Entry ? object.getClass().getName() : String.valueOf(object);
	}
}
