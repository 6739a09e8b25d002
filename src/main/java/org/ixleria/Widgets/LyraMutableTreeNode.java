package org.ixleria.Widgets;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node that shows a label and carries the group it belongs to and, for a
 * node that can be loaded, the name of what it loads.
 */
public class LyraMutableTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;
	
	private String Group = null;
	private String Name = null;
	
	public LyraMutableTreeNode() {
		super();
	}
	
	public LyraMutableTreeNode(String label, String group) {
		super(label);
		Group = group;
	}
	
	public LyraMutableTreeNode(String label, String group, String name) {
		this(label, group);
		Name = name;
	}
	
	public String getGroup() {
		return Group;
	}
	
	public String getName() {
		return Name;
	}
}
