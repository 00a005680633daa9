/*
 * A Swing window that lists knowledgebases and builds a join tree for the selected one with the
 * chosen architecture on a local processor. It shows the tree's nodes and the valuation of
 * whichever node is selected. Build and the "Parse Join Tree..." menu item both end in show, which
 * stores the tree in the shared field, rebuilds the node model and clears the text area. Propagate
 * and node selection then work on that stored tree, so Propagate does nothing until a tree has
 * been shown. Construction, propagation and processor failures appear as message dialogs.
 */
package gui;

import gui.dialogs.ParserDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import nenok.Architecture;
import nenok.LCFactory;
import nenok.Services;
import nenok.lc.JoinTree;
import nenok.net.Knowledgebase;
import nenok.net.processor.Processor;
import nenok.va.Domain;
import nenok.va.Valuation;

/**
 * The join tree viewer: lists knowledgebases, builds and propagates a join tree for the selected
 * one and shows its nodes by domain and the selected node's valuation.
 */
@SuppressWarnings("serial")
public class TreeViewer extends JFrame {

	/**
	 * The base window title; show appends the name of the tree being displayed to it.
	 */
	private static final String TITLE = "Join Tree Viewer";

	// Holds the valuations of the trees that the viewer builds
	private final Processor processor = Services.startLocalProcessor();

	/**
	 * The list model behind kbList; the parse menu item adds to it after the constructor has
	 * filled it.
	 */
	private final DefaultListModel<Knowledgebase> kbs = new DefaultListModel<Knowledgebase>();
	final JList<Knowledgebase> kbList = new JList<Knowledgebase>(kbs);
	final JComboBox<Architecture> archBox = new JComboBox<Architecture>(Architecture.values());
	/**
	 * A model with a null root shows an empty tree until the first call to show replaces the
	 * model.
	 */
	final JTree nodeTree = new JTree(new DefaultTreeModel(null));
	final JTextArea valuationArea = new JTextArea();

	/**
	 * Null until a tree is built or parsed; propagate returns early while it is null.
	 */
	private JoinTree tree;

	/**
	 * Shows the given knowledgebase.
	 */
	public TreeViewer(Knowledgebase kb) {
		// Wraps the single knowledgebase so it goes through the same private constructor as the
		// registry case.
		this(new Knowledgebase[] { kb });
	}

	/**
	 * Shows the knowledgebases that the registry holds.
	 */
	public TreeViewer() throws RemoteException, NotBoundException {
		// The registry's host and port come from system properties in Services.findRegistry; an
		// unbound name throws NotBoundException before the window exists.
		this(Services.findRegistry().getKnowledgebases());
	}

	private TreeViewer(Knowledgebase[] kbs) {
		super(TITLE);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		for (Knowledgebase kb : kbs) {
			this.kbs.addElement(kb);
		}
		// Preselects the first knowledgebase so Build works at once; on an empty list JList
		// ignores the out-of-range index.
		kbList.setSelectedIndex(0);

		// Menu: the parser dialog in its two modes
		JMenu menu = new JMenu("File");
		JMenuItem kbItem = new JMenuItem("Parse Knowledgebase...");
		kbItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog's results are read only after this call returns and the dialog is
				// disposed.
				ParserDialog dialog = new ParserDialog(TreeViewer.this, ParserDialog.Mode.Knowledgebase);
				dialog.dispose();
				// A knowledgebase is added and selected, with the list scrolled to it, only when
				// the dialog returns one.
				if (dialog.getKnowledgebase() != null) {
					TreeViewer.this.kbs.addElement(dialog.getKnowledgebase());
					kbList.setSelectedValue(dialog.getKnowledgebase(), true);
				}
			}
		});
		menu.add(kbItem);
		JMenuItem treeItem = new JMenuItem("Parse Join Tree...");
		treeItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ParserDialog dialog = new ParserDialog(TreeViewer.this, ParserDialog.Mode.JoinTree);
				dialog.dispose();
				// The parsed tree is shown under the parsed file's name instead of a knowledgebase
				// name.
				if (dialog.getJoinTree() != null)
					show(dialog.getJoinTree(), dialog.getFileName());
			}
		});
		menu.add(treeItem);
		JMenuBar bar = new JMenuBar();
		bar.add(menu);
		setJMenuBar(bar);

		// Tool bar: architecture, build and propagate
		JButton buildButton = new JButton("Build");
		buildButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				build();
			}
		});
		JButton propagateButton = new JButton("Propagate");
		propagateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				propagate();
			}
		});
		JPanel tools = new JPanel();
		tools.add(archBox);
		tools.add(buildButton);
		tools.add(propagateButton);

		// The selected node's valuation
		valuationArea.setEditable(false);
		// Any selection change, including clearing it, re-reads the valuation; showValuation
		// ignores an empty selection.
		nodeTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				showValuation();
			}
		});

		JSplitPane right = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(nodeTree),
				new JScrollPane(valuationArea));
		// Divider positions are in pixels: 250 for the node tree and 150 for the knowledgebase
		// list.
		right.setDividerLocation(250);
		JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(kbList), right);
		main.setDividerLocation(150);
		getContentPane().add(tools, BorderLayout.NORTH);
		getContentPane().add(main, BorderLayout.CENTER);
		setSize(new Dimension(800, 600));
	}

	public Processor getProcessor() {
		return processor;
	}

	/**
	 * Shows only the exception's message, so an exception without a message gives an empty dialog.
	 */
	public void error(String title, Exception e) {
		JOptionPane.showMessageDialog(this, e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Builds a join tree for the selected knowledgebase with the selected architecture.
	 */
	void build() {
		// With nothing selected, Build does nothing and the current tree stays on screen.
		Knowledgebase kb = kbList.getSelectedValue();
		if (kb == null)
			return;
		LCFactory factory = new LCFactory();
		factory.setArchitecture((Architecture) archBox.getSelectedItem());
		try {
			// An empty query list means the nodes cover only the knowledgebase's valuations. A
			// Lauritzen-Spiegelhalter build over non-invertible valuations throws a
			// ConstrException, which ends up in the dialog below.
			show(factory.create(kb, new ArrayList<Domain>(), processor), kb.getName());
		} catch (Exception e) {
			error("Construction Error", e);
		}
	}

	void propagate() {
		if (tree == null)
			return;
		try {
			// The flags are not read by propagate, so an empty array is enough.
			tree.propagate(new boolean[0]);
			// Propagation stores new valuations under new locators, so the selected node's text is
			// refreshed.
			showValuation();
		} catch (RemoteException e) {
			error("Propagation Error", e);
		}
	}

	private void show(JoinTree tree, String title) {
		this.tree = tree;
		setTitle(TITLE + ": " + title);
		// Copies the join tree into Swing nodes starting from its root.
		nodeTree.setModel(new DefaultTreeModel(node(tree.getRoot())));
		// getRowCount is read on every pass, and each expansion adds rows, so the loop reaches and
		// expands every nested node as well.
		for (int i = 0; i < nodeTree.getRowCount(); i++) {
			nodeTree.expandRow(i);
		}
		// Any earlier text belonged to a node of the replaced model.
		valuationArea.setText("");
	}

	private static DefaultMutableTreeNode node(JoinTree.Node node) {
		// The user object is the JoinTree.Node itself, so the tree displays its domain and
		// showValuation can fetch its valuation.
		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);
		for (JoinTree.Node child : node.getChildren()) {
			treeNode.add(node(child));
		}
		return treeNode;
	}

	private void showValuation() {
		if (nodeTree.getSelectionPath() == null)
			return;
		// The last path component is the selected DefaultMutableTreeNode built by node().
		Object node = ((DefaultMutableTreeNode) nodeTree.getSelectionPath().getLastPathComponent()).getUserObject();
		if (!(node instanceof JoinTree.Node))
			return;
		try {
			Valuation val = ((JoinTree.Node) node).getValuation();
			// A node with no locator returns null and shows as "(empty)".
			valuationArea.setText(val == null ? "(empty)" : val.toString());
		} catch (RemoteException e) {
			error("Processor Error", e);
		}
	}
}
