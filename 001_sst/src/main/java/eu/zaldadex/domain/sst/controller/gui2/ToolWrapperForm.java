/*
 * Collects two settings from the experimentation leader: a deployment directory and a wrapper
 * class name, each typed into a field that autocompletes from a list supplied by the
 * EvaluationController. The constructor records the form name and fetches both lists, then builds
 * the frame, which sorts each list before attaching it to its field. Open fills the path field
 * from a directory chooser. Finish either replaces the form with a fresh one when the path is
 * empty, or hands both strings to setToolWrapperPath and disposes the frame. A pause button times
 * a modal dialog and reports the elapsed milliseconds through resumeQuestion, and closing the
 * window asks for confirmation before exiting.
 */
package eu.zaldadex.domain.sst.controller.gui2;

import eu.zaldadex.domain.sst.controller.EvaluationController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
* Tool wrapper path JFrame
*/
public class ToolWrapperForm extends JFrame {

    /**
     * Static and shared by all instances; the replacement form built after an empty path reassigns
     * it with the same controller, and main reads it without constructing a form.
     */
    static EvaluationController parent;
    boolean flag = false;
    /**
     * Millisecond timestamps from System.currentTimeMillis held as doubles; only
     * pauseButtonActionPerformed sets and reads them.
     */
    double pauseStartTime = 0, pauseEndTime = 0;
    /**
     * Suggestion sources for the class-name and path fields; initComponents sorts these list
     * objects in place.
     */
    ArrayList<String> pathsList, wrapperClassList;

    private ButtonGroup buttonGroup1;
    private JLabel campaignLabel;
    private JButton jButton3;
    private JFileChooser jFileChooser1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel4;
    private JTextField wrapperClassField;
    private JTextField toolPathField;
    private JPanel logoPanel;
    private JPanel mainPanel;
    private JButton openButton;
    private JButton finishButton;
    private JButton pauseButton;
    private JLabel welcomeLabel;
    private JLabel welcomeLabel1;

    /**
     * Creates new form ToolWrapper GUI
     *
     * @param parent Evaluation controller
     */
    public ToolWrapperForm(EvaluationController parent) {

        //store reference to evaluate controller
        this.parent = parent;
        // Runs again on every rebuild after an empty path, so the stored name stays ToolWrapper
        // across retries.
        this.parent.setLastformName("ToolWrapper");

        // Both lists must be assigned before initComponents, because it sorts and decorates them;
        // a null list would make that sort throw.
        pathsList = parent.getPathsList();

        wrapperClassList = parent.getWrapperClassList();

        initComponents();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        jFileChooser1 = new JFileChooser();
        // Only folders can be picked, so Open always yields a directory path for the path field.
        jFileChooser1.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        logoPanel = new JPanel();
        jButton3 = new JButton();
        jLabel2 = new JLabel();
        jLabel4 = new JLabel();

        jLabel1 = new JLabel();

        pauseButton = new JButton();

        mainPanel = new JPanel();
        openButton = new JButton();
        campaignLabel = new JLabel();
        welcomeLabel = new JLabel();
        finishButton = new JButton();
        welcomeLabel1 = new JLabel();
        wrapperClassField = new JTextField();
        toolPathField = new JTextField();

        // On its own, the close button does nothing; the listener below asks first and switches to
        // EXIT_ON_CLOSE only when Yes is picked.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        logoPanel.setBackground(new Color(43, 43, 148));
        logoPanel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        logoPanel.setPreferredSize(new Dimension(710, 225));

        this.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                Object[] options = {"Yes", "No"};

                JFrame frame = (JFrame)e.getSource();
                // "Yes" sits at index 0, which equals YES_OPTION. "No" (index 1, preselected) and
                // dismissing the dialog (CLOSED_OPTION, -1) both leave the frame open.
                int result = JOptionPane.showOptionDialog(
                    frame,
                    "Are you sure you want to exit the experiment?",
                    "Exit Experiment",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options,
                    options[1]);
                // JFrame runs its window listeners before applying the default close operation, so
                // the change made here takes effect for this same close request.
                if (result == JOptionPane.YES_OPTION)
                    setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);

            }
        });

        jButton3.setText("Open File");
        jButton3.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jLabel2.setFont(new Font("SansSerif", Font.BOLD, 48));
        jLabel2.setForeground(Color.white);
        jLabel2.setText("SEALS");

        jLabel4.setFont(new Font("SansSerif", Font.PLAIN, 24));
        jLabel4.setForeground(Color.white);
        jLabel4.setText("Semantic Evaluation At Large Scale");

        // Resolved against the working directory, not the classpath, like the pause icon below.
        jLabel1.setIcon(new ImageIcon("resources/seals-logo.jpg"));

        // This button carries only the pause icon and starts the timed break.
        pauseButton.setFont(new Font("SansSerif", Font.BOLD, 13));
        pauseButton.setForeground(new Color(11, 11, 117));
        pauseButton.setIcon(new ImageIcon("resources/Pause.png"));
        pauseButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                pauseButtonActionPerformed(evt);
            }
        });

        GroupLayout logoPanelLayout = new GroupLayout(logoPanel);
        logoPanel.setLayout(logoPanelLayout);
        // Banner: the logo image, an 18 px gap, then a column holding the title row (151 px title,
        // 18 px gap, 434 px subtitle, a flexible gap, and the pause button at the far right) above
        // Open File.
        logoPanelLayout.setHorizontalGroup(
            logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(logoPanelLayout.createSequentialGroup()
            .addContainerGap()
            .add(jLabel1)
            .add(18, 18, 18)
            .add(logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jButton3)
            .add(logoPanelLayout.createSequentialGroup()
            .add(jLabel2, GroupLayout.PREFERRED_SIZE, 151, GroupLayout.PREFERRED_SIZE)
            .add(18, 18, 18)
            .add(jLabel4, GroupLayout.PREFERRED_SIZE, 434, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(pauseButton)))
            .addContainerGap())
        );
        // jButton3 sits 195 px below the title row, while the pause button and the logo image
        // share a trailing-aligned group, so their bottom edges line up.
        logoPanelLayout.setVerticalGroup(
            logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(logoPanelLayout.createSequentialGroup()
            .add(8, 8, 8)
            .add(logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(logoPanelLayout.createSequentialGroup()
            .add(logoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(jLabel2, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
            .add(jLabel4))
            .add(195, 195, 195)
            .add(jButton3))
            .add(logoPanelLayout.createParallelGroup(GroupLayout.TRAILING)
            .add(pauseButton)
            .add(jLabel1)))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        mainPanel.setBackground(Color.white);
        mainPanel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        mainPanel.setPreferredSize(new Dimension(710, 260));

        openButton.setFont(new Font("SansSerif", Font.BOLD, 13));
        openButton.setForeground(new Color(11, 11, 117));
        openButton.setText("Open");
        openButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                openButtonActionPerformed(evt);
            }
        });

        campaignLabel.setFont(new Font("Verdana", Font.BOLD, 14));
        campaignLabel.setText("    This is for the Experimentation Leader");
        campaignLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        campaignLabel.setIconTextGap(2);

        welcomeLabel.setFont(new Font("Verdana", Font.PLAIN, 13));
        // HTML text, so the leading non-breaking spaces indent the prompt.
        welcomeLabel.setText("<html>   &nbsp;&nbsp;&nbsp;&nbsp Please select the deployment path for your tool wrapper  <br> ");

        finishButton.setFont(new Font("SansSerif", Font.BOLD, 13));
        finishButton.setForeground(new Color(11, 11, 117));
        finishButton.setText("Finish");
        finishButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                finishButtonActionPerformed(evt);
            }
        });

        welcomeLabel1.setFont(new Font("Verdana", Font.PLAIN, 13));
        welcomeLabel1.setText("<html>   &nbsp;&nbsp;&nbsp;&nbsp Please enter the class name of your tool wrapper  <br> ");



        // Sorted in natural String order, which is case-sensitive: ["b", "A", "a"] becomes ["A",
        // "a", "b"]. The sort changes the order of the list object the controller returned.
        Collections.sort(wrapperClassList);
        // With strict matching turned off, the field accepts text that matches no list entry, so a
        // class name missing from the list can still be typed.
        AutoCompleteDecorator.decorate(wrapperClassField, wrapperClassList, false);
        wrapperClassField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                wrapperClassFieldActionPerformed(evt);
            }
        });


        Collections.sort(pathsList);

        // Same non-strict matching for the path field, so a directory picked with Open, or typed
        // by hand, does not need to be in pathsList.
        AutoCompleteDecorator.decorate(toolPathField, pathsList, false);
        toolPathField.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                toolPathFieldActionPerformed(evt);
            }
        });


        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        // Horizontally: Open at 83 px, then a 34 px gap and the 347 px path field. The class field
        // starts at 201 px and is 343 px wide, followed by a gap of at least 123 px, Finish, and a
        // 15 px right margin. Both prompt labels are 692 px wide.
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
            .add(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
            .add(83, 83, 83)
            .add(openButton)
            .add(34, 34, 34)
            .add(toolPathField, GroupLayout.PREFERRED_SIZE, 347, GroupLayout.PREFERRED_SIZE))
            .add(mainPanelLayout.createSequentialGroup()
            .addContainerGap()
            .add(campaignLabel, GroupLayout.DEFAULT_SIZE, 746, Short.MAX_VALUE))
            .add(mainPanelLayout.createSequentialGroup()
            .addContainerGap()
            .add(welcomeLabel, GroupLayout.PREFERRED_SIZE, 692, GroupLayout.PREFERRED_SIZE))
            .add(GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
            .add(201, 201, 201)
            .add(wrapperClassField, GroupLayout.PREFERRED_SIZE, 343, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED, 123, Short.MAX_VALUE)
            .add(finishButton)
            .add(15, 15, 15))
            .add(mainPanelLayout.createSequentialGroup()
            .addContainerGap()
            .add(welcomeLabel1, GroupLayout.PREFERRED_SIZE, 692, GroupLayout.PREFERRED_SIZE)))
            .addContainerGap())
        );
        // Top to bottom: the 34 px heading, the 27 px prompt, Open (dropped 22 px) beside the 47
        // px path field, the second 27 px prompt, an unrelated gap, then the 46 px class field and
        // the 35 px Finish sharing a baseline.
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
            .add(22, 22, 22)
            .add(campaignLabel, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(welcomeLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
            .add(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
            .add(22, 22, 22)
            .add(openButton))
            .add(mainPanelLayout.createSequentialGroup()
            .addPreferredGap(LayoutStyle.RELATED)
            .add(toolPathField, GroupLayout.PREFERRED_SIZE, 47, GroupLayout.PREFERRED_SIZE)))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(welcomeLabel1, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.UNRELATED)
            .add(mainPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(wrapperClassField, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
            .add(finishButton, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The parallel group is created non-resizable, so logoPanel and mainPanel share one common
        // width, 792 px preferred, after an 8 px left margin.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            .add(8, 8, 8)
            .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
            .add(GroupLayout.LEADING, logoPanel, GroupLayout.DEFAULT_SIZE, 792, Short.MAX_VALUE)
            .add(GroupLayout.LEADING, mainPanel, GroupLayout.DEFAULT_SIZE, 792, Short.MAX_VALUE))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Heights are fixed at 141 and 260 px. No top container gap is added, so the banner starts
        // at the top edge of the content pane.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            .add(logoPanel, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(mainPanel, GroupLayout.PREFERRED_SIZE, 260, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        mainPanel.getAccessibleContext().setAccessibleName("Ontology");

        // pack sizes the frame from the layouts above, so it must come after they are installed.
        pack();
    }


    private void openButtonActionPerformed(ActionEvent evt) {
        // showOpenDialog blocks until the chooser closes; on cancel or error the path field keeps
        // its current text.
        int returnVal = jFileChooser1.showOpenDialog(mainPanel);
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            File file = jFileChooser1.getSelectedFile();
            // Writes the absolute path, so the text later passed at Finish does not depend on the
            // chooser's current directory.
            toolPathField.setText(file.getAbsolutePath());
        }
    }

    private void jButton3ActionPerformed(ActionEvent evt) {

    }

    private void finishButtonActionPerformed(ActionEvent evt) {

        // Only an exactly empty path is rejected: a path of spaces passes, and the class-name
        // field is not checked, so an empty class name reaches the controller.
        if (toolPathField.getText().equals("")) {
            JOptionPane.showMessageDialog(getContentPane(), "Sorry, you need to choose the path of your tool wrapper!", "Wrapper path error!", JOptionPane.ERROR_MESSAGE);

            // A fresh form takes this one's place. Its constructor records the form name again and
            // refetches and re-sorts both lists, so the typed class name is not carried over. The
            // current frame is disposed.
            ToolWrapperForm form = new ToolWrapperForm(parent);

            this.dispose();
            form.setVisible(true);
        }
        else {
            // Both values are passed as raw field text. This form just disposes itself, so what is
            // shown next depends on the controller.
            parent.setToolWrapperPath(toolPathField.getText(), wrapperClassField.getText());
            this.dispose();
        }

    }


    private void pauseButtonActionPerformed(ActionEvent evt) {

        System.out.println("pausing experiment");

        // Start stamp taken just before the modal dialog opens.
        pauseStartTime = System.currentTimeMillis();

        //Display a "take a break" message. Closing it resumes question time
        JOptionPane.showMessageDialog(null, "Your experiment is being paused.\n Click OK to resume the experiment.", "Experiment Paused", JOptionPane.INFORMATION_MESSAGE);

        // showMessageDialog is modal, so this line runs only after the dialog is closed, and the
        // difference is how long it stayed open. For example, start 1000 and OK at 31000 pass
        // 30000.0 to resumeQuestion.
        pauseEndTime = System.currentTimeMillis();

        //resume question
        parent.resumeQuestion(pauseEndTime - pauseStartTime);

        // Prints the same difference that was passed to the controller.
        System.out.println("resuming experiment pause time:  "+(pauseEndTime - pauseStartTime));
    }


    private void wrapperClassFieldActionPerformed(java.awt.event.ActionEvent evt) {

    }

    private void toolPathFieldActionPerformed(java.awt.event.ActionEvent evt) {

    }


    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Creates a WelcomeForm on the event dispatch thread with the static controller; this main
        // builds no ToolWrapperForm.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new WelcomeForm(parent).setVisible(true);
            }
        });
    }

}
