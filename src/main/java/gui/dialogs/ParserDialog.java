/*
 * Shows a modal dialog where the user picks a data file and a JAR holding a parser, then parses
 * the file into either a knowledgebase or a join tree, depending on the mode. The two chooser
 * buttons store their selections in the outer fields and enable Parse once both are set. Parse
 * puts the JAR on the system class loader, loads a Parser through JarClassLoader, and either
 * stores the parsed values on the viewer's processor or rebuilds a join tree with LCFactory.
 * Because the dialog is modal, the constructor's setVisible(true) blocks until the dialog is
 * hidden; the dialog hides only after a successful parse. Callers then read the getters once the
 * constructor returns.
 */
package gui.dialogs;

import gui.TreeViewer;
import gui.util.JarClassLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

import nenok.LCFactory;
import nenok.lc.JoinTree;
import nenok.lc.constr.ConstrException;
import nenok.net.Knowledgebase;
import nenok.parser.Parser;
import nenok.parser.ResultSet;

@SuppressWarnings("serial")
public class ParserDialog extends JDialog {

	/**
	 * Picks the file label text and which result the Parse button builds.
	 */
	public static enum Mode {
		Knowledgebase, JoinTree
	}

	private TreeViewer viewer;

	/**
	 * The selected data file; it stays null until the user chooses one, and Parse does nothing
	 * useful until both this and parser are set.
	 */
	private File file;
	/**
	 * The selected JAR, which is set only through the parser chooser.
	 */
	private File parser;

	/**
	 * Set only by a successful parse in Knowledgebase mode, and stays null otherwise.
	 */
	private Knowledgebase kb;
	/**
	 * Set only by a successful rebuild in JoinTree mode, and stays null otherwise.
	 */
	private JoinTree tree;

	private Mode mode;

	/**
	 * Sole constructor.
	 * 
	 * @param viewer The JoinTree viewer.
	 * 
	 * @param mode What the parsed file describes.
	 */
	public ParserDialog(TreeViewer viewer, Mode mode) {

		// Call super class constructor
		//
		super(viewer, true);

		// Store Viewer
		//
		this.viewer = viewer;

		// Store Mode
		//
		this.mode = mode;

		// Configure Dialog
		//
		setTitle("Parse Data File");
		setBackground(Color.white);
		setBounds(new Rectangle(0, 0, 0, 0));
		setFont(new Font("Dialog", Font.PLAIN, 12));
		setResizable(false);
		setContentPane(new ParserPanel());
		// The size must be set before the location is computed, because centering uses getWidth
		// and getHeight. For example, a 1000x800 viewer puts the dialog at x=(1000-350)/2=325 and
		// y=(800-200)/3=200.
		setSize(new Dimension(350, 200));

		// Center Dialog Location
		//
		setLocation((viewer.getWidth() - getWidth()) / 2,
				(viewer.getHeight() - getHeight()) / 3);

		// Show
		//
		setVisible(true);
	}

	/**
	 * Parser panel
	 */
	public class ParserPanel extends JPanel {

		/**
		 * Each of these is created lazily by its getter, so listeners and initialize share the
		 * same instances.
		 */
		private JTextField fileField;
		private JTextField parserField;

		private JButton fileButton;
		private JButton parserButton;
		private JButton parseButton;

		public ParserPanel() {
			initialize();
		}

		/**
		 * This method initializes this
		 * 
		 * @return void
		 */
		private void initialize() {

			// Define constraints
			//
			GridBagConstraints gbc01 = new GridBagConstraints();
			// The grid has five rows: the file label, then the file field with its button, the
			// parser label, the parser field with its button, and finally Parse spanning both
			// columns.
			gbc01.fill = GridBagConstraints.BOTH;
			gbc01.gridx = 0;
			gbc01.gridy = 0;
			// Only column 0 gets horizontal weight, so the fields take the extra width and the
			// "..." buttons in column 1 stay at their preferred width.
			gbc01.weightx = 1.0;
			gbc01.insets = new Insets(10, 10, 5, 5);

			GridBagConstraints gbc02 = new GridBagConstraints();
			gbc02.fill = GridBagConstraints.BOTH;
			gbc02.gridx = 0;
			gbc02.gridy = 1;
			gbc02.weightx = 1.0;
			gbc02.insets = new Insets(5, 10, 5, 5);

			GridBagConstraints gbc03 = new GridBagConstraints();
			gbc03.fill = GridBagConstraints.BOTH;
			gbc03.gridx = 1;
			gbc03.gridy = 1;
			gbc03.insets = new Insets(5, 5, 5, 10);

			GridBagConstraints gbc04 = new GridBagConstraints();
			gbc04.fill = GridBagConstraints.BOTH;
			gbc04.gridx = 0;
			gbc04.gridy = 2;
			gbc04.weightx = 1.0;
			gbc04.insets = new Insets(5, 10, 5, 5);

			GridBagConstraints gbc05 = new GridBagConstraints();
			gbc05.fill = GridBagConstraints.BOTH;
			gbc05.gridx = 0;
			gbc05.gridy = 3;
			gbc05.weightx = 1.0;
			gbc05.insets = new Insets(5, 10, 5, 5);

			GridBagConstraints gbc06 = new GridBagConstraints();
			gbc06.fill = GridBagConstraints.BOTH;
			gbc06.gridx = 1;
			gbc06.gridy = 3;
			gbc06.insets = new Insets(5, 5, 5, 10);

			GridBagConstraints gbc07 = new GridBagConstraints();
			// VERTICAL fill keeps Parse at its preferred width, centered across the two columns it
			// spans.
			gbc07.fill = GridBagConstraints.VERTICAL;
			gbc07.gridx = 0;
			gbc07.gridy = 4;
			gbc07.gridwidth = 2;
			gbc07.insets = new Insets(5, 10, 10, 10);

			// Setup layout
			//
			setLayout(new GridBagLayout());
			add(getFileLabel(), gbc01);
			add(getFileField(), gbc02);
			add(getFileButton(), gbc03);
			add(getParserLabel(), gbc04);
			add(getParserField(), gbc05);
			add(getParserButton(), gbc06);
			add(getParseButton(), gbc07);
		}

		private JLabel getFileLabel() {
			JLabel label = new JLabel();

			if (mode.equals(Mode.Knowledgebase))
				label.setText("Choose Knowledgebase File: ");
			else
				label.setText("Choose Jointree File: ");

			label.setFont(new Font("Dialog", Font.PLAIN, 11));
			return label;
		}

		/**
		 * This method initializes fileField
		 * 
		 * @return JTextField
		 */
		private JTextField getFileField() {
			if (fileField == null) {
				fileField = new JTextField();
				// The " -" placeholder shows that nothing is chosen yet. The field is read-only,
				// so only the chooser listener changes it.
				fileField.setText(" -");
				fileField.setEditable(false);
				fileField.setBackground(Color.WHITE);
			}
			return fileField;
		}

		/**
		 * This method initializes fileButton
		 * 
		 * @return JButton
		 */
		private JButton getFileButton() {
			if (fileButton == null) {
				fileButton = new JButton();
				fileButton.setText("...");
				fileButton.setFont(new Font("Dialog", Font.PLAIN, 12));
				fileButton.setFocusPainted(false);
				fileButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JFileChooser fileChooser = new JFileChooser();
						fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
						fileChooser.setDialogTitle("Choose Knowledgebase File");

						// Don't accept every file (*.*)
						//
						fileChooser.setAcceptAllFileFilterUsed(false);
						FileFilter all = new FileFilter() {

							public boolean accept(File file) {
								return true;
							}

							public String getDescription() {
								return " *.*";
							}
						};

						// Add Filters for *.* and *.xml
						//
						fileChooser.setFileFilter(all);
						FileFilter xml = new FileFilter() {

							public boolean accept(File file) {
								String filename = file.getName();
								// Directories are accepted so the user can still navigate into
								// them.
								return filename.endsWith(".xml") || file.isDirectory();
							}

							public String getDescription() {
								return " *.xml (XML File)";
							}
						};
						// The XML filter is set last, so it is the filter in effect when the
						// chooser opens.
						fileChooser.setFileFilter(xml);

						int value = fileChooser.showOpenDialog(viewer);

						if (value == JFileChooser.APPROVE_OPTION) {
							File file = fileChooser.getSelectedFile();
							// The field shows only the file name, while the full File is kept in
							// the outer field for parsing.
							fileField.setText(" " + file.getName());

							ParserDialog.this.file = file;

							// This file is the local variable that was just chosen; parser is the
							// outer field from the other chooser.
							if (file != null && parser != null)
								parseButton.setEnabled(true);
						}
					}
				});
			}
			return fileButton;
		}

		private JLabel getParserLabel() {
			JLabel label = new JLabel("Choose JAR with Parser Implementation: ");
			label.setFont(new Font("Dialog", Font.PLAIN, 11));
			return label;
		}

		/**
		 * This method initializes parserField
		 * 
		 * @return JTextField
		 */
		private JTextField getParserField() {
			if (parserField == null) {
				parserField = new JTextField();
				parserField.setText(" -");
				parserField.setEditable(false);
				parserField.setBackground(Color.WHITE);
			}
			return parserField;
		}

		/**
		 * This method initializes parserButton
		 * 
		 * @return JButton
		 */
		private JButton getParserButton() {
			if (parserButton == null) {
				parserButton = new JButton();
				parserButton.setFocusPainted(false);
				parserButton.setFont(new Font("Dialog", Font.PLAIN, 12));
				parserButton.setText("...");
				parserButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JFileChooser fileChooser = new JFileChooser();
						fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
						fileChooser.setDialogTitle("Choose Parser Class");

						// Don't accept every file (*.*)
						//
						fileChooser.setAcceptAllFileFilterUsed(false);

						// Add Filter for *.jar
						//
						FileFilter format = new FileFilter() {

							public boolean accept(File file) {
								String filename = file.getName();
								// Directories are accepted here too, so the user can browse to the
								// JAR.
								return filename.endsWith(".jar") || file.isDirectory();
							}

							public String getDescription() {
								return " *.jar (Java Archive)";
							}
						};
						fileChooser.addChoosableFileFilter(format);

						int value = fileChooser.showOpenDialog(viewer);

						if (value == JFileChooser.APPROVE_OPTION) {
							File file = fileChooser.getSelectedFile();
							parserField.setText(" " + file.getName());

							ParserDialog.this.parser = file;

							// Either chooser may be used first, and whichever completes the pair
							// enables Parse.
							if (ParserDialog.this.file != null && ParserDialog.this.parser != null)
								parseButton.setEnabled(true);
						}
					}
				});
			}
			return parserButton;
		}

		/**
		 * This method initializes parseButton
		 * 
		 * @return JButton
		 */
		private JButton getParseButton() {
			if (parseButton == null) {
				parseButton = new JButton();
				parseButton.setFocusPainted(false);
				parseButton.setFont(new Font("Dialog", Font.PLAIN, 12));
				// Parse starts disabled and is enabled only once both a data file and a JAR are
				// chosen.
				parseButton.setEnabled(false);
				parseButton.setText("Parse");
				parseButton.addActionListener(new ActionListener() {
					@SuppressWarnings("unchecked")
					public void actionPerformed(ActionEvent e) {
						// If either selection is missing, the else branch disables the button
						// again. If the parser's name does not end in .jar, the user gets a
						// warning dialog and nothing is parsed.
						if (file != null && parser != null)
							if (parser.getName().endsWith(".jar")) {
								try {
									// The JAR is added to the system class loader before
									// JarClassLoader loads from it. On failure the error is shown
									// and the dialog stays open.
									addFile(parser);
								} catch (IOException e1) {
									viewer.error("Class Loader Error", e1);
									return;
								}

								// Create jar class loader
								//
								JarClassLoader jarLoader = new JarClassLoader(parser.getAbsolutePath());

								// Instantiate Parser Class
								//
								Parser instance = null;
								try {
									// Any exception while loading is reported and the handler
									// returns. A null parser ends the handler silently, and the
									// dialog stays open in both cases.
									instance = jarLoader.loadParser(file);
								} catch (Exception e1) {
									viewer.error("Class Loader Error", e1);
									return;
								}

								if (instance == null)
									return;

								// Parser for knowledgebase?
								//
								if (mode.equals(Mode.Knowledgebase)) {
									ResultSet set = null;
									try {
										// Parse input file
										//
										set = instance.parse(file);
									} catch (Exception e1) {
										viewer.error("Parsing Error", e1);
										return;
									}

									// A null result set ends the handler without a message,
									// leaving kb unchanged.
									if (set == null)
										return;

									try {
										// The parsed values go to the processor's store, and the
										// result is wrapped in a Knowledgebase named after the
										// data file. The dialog is hidden only after this
										// succeeds, which releases the blocked constructor.
										kb = new Knowledgebase(viewer.getProcessor().store(set.vals));
										kb.setName(file.getName());
										ParserDialog.this.setVisible(false);
									} catch (RemoteException e1) {
										// On RemoteException the error is shown, kb keeps its
										// previous value and the dialog stays open.
										viewer.error("Processor Error", e1);
									}
								}

								// Parser for jointree?
								//
								else if (mode.equals(Mode.JoinTree))
									try {
										LCFactory factory = new LCFactory();
										// The data file, the loaded parser and the viewer's
										// processor are passed to the factory. The dialog hides
										// only on success; either exception shows an error and
										// leaves tree unchanged with the dialog open.
										tree = factory.rebuild(file, instance, viewer.getProcessor());
										ParserDialog.this.setVisible(false);
									} catch (RemoteException e1) {
										viewer.error("Processor Error", e1);
									} catch (ConstrException e1) {
										viewer.error("Construction Error", e1);
										return;
									}
							}

							else
								JOptionPane.showMessageDialog(viewer, "The given file is not a Java archive.",
										"I/O Error", JOptionPane.WARNING_MESSAGE);

						else
							parseButton.setEnabled(false);
					}
				});
			}
			return parseButton;
		}
	}

	/**
	 * This is non-null only after a successful parse in Knowledgebase mode.
	 */
	public Knowledgebase getKnowledgebase() {
		return kb;
	}

	public JoinTree getJoinTree() {
		return tree;
	}

	/**
	 * Returns the name without its directory, or null if no data file was chosen.
	 */
	public String getFileName() {
		if (file != null)
			return file.getName();
		else
			return null;
	}

	private static void addFile(File file) throws IOException {
		// Converts the JAR file to a URL and appends it to the system class loader's search path.
		addURL(file.toURL());
	}

	private static void addURL(URL url) throws IOException {

		// Reflection opens URLClassLoader's protected addURL so the system loader can find classes
		// in the JAR. Any Throwable from the lookup or the call is printed and rethrown as an
		// IOException, which the Parse handler reports.
		URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();
		Class sysclass = URLClassLoader.class;

		try {
			Method method = sysclass.getDeclaredMethod("addURL", new Class[] { URL.class });
			method.setAccessible(true);
			method.invoke(sysloader, new Object[] { url });
		} catch (Throwable t) {
			t.printStackTrace();
			throw new IOException("Error, could not add URL to system classloader");
		}
	}
}
