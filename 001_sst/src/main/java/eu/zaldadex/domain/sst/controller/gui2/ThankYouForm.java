/*
 * Shows the closing screen of the experiment: a frame with a logo banner, a "done" heading, a
 * thank-you message and a Finish button. The constructor records the form name with the shared
 * EvaluationController and then builds all widgets and layouts in initComponents. initComponents
 * ends with pack, so the frame is sized before a caller makes it visible. Finish ends the JVM at
 * once, while the window's close button asks for confirmation and exits only on Yes. main opens an
 * InstructionsForm on the event thread, using whatever controller the static field holds.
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

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
* Thank you JFrame
*/
public class ThankYouForm extends JFrame {

    /**
     * Static, so every ThankYouForm shares one controller reference; each constructor overwrites
     * it, and main reads whatever value the last construction left there.
     */
    private static EvaluationController parent;
    boolean flag = false;
    double pauseStartTime = 0, pauseEndTime = 0;

    private ButtonGroup buttonGroup1;
    private JLabel campaignLabel;
    private JButton jButton3;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel4;
    private JPanel logoPanel;
    private JPanel mainPanel;
    private JButton finishButton;
    private JLabel welcomeLabel;

    /**
     * Creates new form ThankYou GUI
     *
     * @param parent Evaluation controller
     */
    public ThankYouForm(EvaluationController parent) {

        //store reference to evaluate controller
        this.parent = parent;
        // The name is stored with the controller before any widget exists, so it is recorded even
        // if building the form afterwards throws.
        this.parent.setLastformName("ThankYou");

        initComponents();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();

        logoPanel = new JPanel();
        jButton3 = new JButton();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel4 = new JLabel();

        mainPanel = new JPanel();
        finishButton = new JButton();
        campaignLabel = new JLabel();
        welcomeLabel = new JLabel();

        // On its own, closing the window does nothing; the listener below decides whether a close
        // request ends the program.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        logoPanel.setBackground(new Color(43, 43, 148));
        logoPanel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        logoPanel.setPreferredSize(new Dimension(710, 225));

        this.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                Object[] options = {"Yes", "No"};

                JFrame frame = (JFrame)e.getSource();
                // Passing an options array makes the result the index of the pressed button: "Yes"
                // is index 0, which equals YES_OPTION, "No" is 1, and dismissing the dialog gives
                // CLOSED_OPTION (-1). "No" is the preselected choice.
                int result = JOptionPane.showOptionDialog(
                    frame,
                    "Are you sure you want to exit the experiment?",
                    "Exit Experiment",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options,
                    options[1]);
                // JFrame applies its default close operation after its window listeners have run,
                // so switching to EXIT_ON_CLOSE here makes this same close request end the
                // program. Any other answer leaves DO_NOTHING_ON_CLOSE in place, and the frame
                // stays open.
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

        // The image path is a plain file name resolved against the working directory, not the
        // classpath, so the logo appears only when the program starts from the folder that holds
        // resources.
        jLabel1.setIcon(new ImageIcon("resources/seals-logo.jpg"));

        jLabel2.setFont(new Font("SansSerif", Font.BOLD, 48));
        jLabel2.setForeground(Color.white);
        jLabel2.setText("SEALS");

        jLabel4.setFont(new Font("SansSerif", Font.PLAIN, 24));
        jLabel4.setForeground(Color.white);
        jLabel4.setText("Semantic Evaluation At Large Scale");

        // Banner layout: the logo image at the left, then a column holding the title row (title
        // 151 px wide, an 18 px gap, subtitle 434 px) above the Open File button.
        GroupLayout logoPanelLayout = new GroupLayout(logoPanel);
        logoPanel.setLayout(logoPanelLayout);
        logoPanelLayout.setHorizontalGroup(
            logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(logoPanelLayout.createSequentialGroup()
            .addContainerGap()
            .add(jLabel1)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(logoPanelLayout.createSequentialGroup()
            .add(jLabel2, GroupLayout.PREFERRED_SIZE, 151, GroupLayout.PREFERRED_SIZE)
            .add(18, 18, 18)
            .add(jLabel4, GroupLayout.PREFERRED_SIZE, 434, GroupLayout.PREFERRED_SIZE))
            .add(jButton3))
            .addContainerGap())
        );
        // Vertically the title and subtitle share a baseline, with the title fixed at 84 px, and
        // there are 49 px down to the button; the last gap can grow up to Short.MAX_VALUE to
        // absorb extra height.
        logoPanelLayout.setVerticalGroup(
            logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(logoPanelLayout.createSequentialGroup()
            .add(8, 8, 8)
            .add(logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jLabel1)
            .add(logoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
            .add(jLabel2, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
            .add(jLabel4)))
            .add(49, 49, 49)
            .add(jButton3)
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        mainPanel.setBackground(Color.white);
        mainPanel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        mainPanel.setPreferredSize(new Dimension(710, 260));

        finishButton.setFont(new Font("SansSerif", Font.BOLD, 13));
        finishButton.setForeground(new Color(11, 11, 117));
        finishButton.setText("Finish");
        finishButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                finishButtonActionPerformed(evt);
            }
        });

        campaignLabel.setFont(new Font("Verdana", Font.BOLD, 14));
        campaignLabel.setText("   You're done!");
        campaignLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        welcomeLabel.setFont(new Font("Verdana", Font.PLAIN, 13));
        // The text is HTML so the label honours the br line breaks and uses non-breaking spaces
        // for indentation; as plain text it would render on one line.
        welcomeLabel.setText("<html>   &nbsp;&nbsp;&nbsp;&nbsp;Thank you for taking part in our evaluation campaign. To keep updated of SEALS news <br>\n&nbsp;&nbsp;&nbsp;&nbsp; and events, check SEALS website at  \"http://www.campaign.example\" and you are welcome to <br>\n&nbsp;&nbsp;&nbsp;&nbsp;  join our community!");

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        // A leading gap of at least 589 px pushes Finish toward the right edge with a fixed 57 px
        // right margin, while the message and heading rows start 44 and 33 px from the left.
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
            .addContainerGap(589, Short.MAX_VALUE)
            .add(finishButton)
            .add(57, 57, 57))
            .add(GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
            .add(44, 44, 44)
            .add(welcomeLabel, GroupLayout.DEFAULT_SIZE, 686, Short.MAX_VALUE))
            .add(mainPanelLayout.createSequentialGroup()
            .add(33, 33, 33)
            .add(campaignLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(579, 579, 579))
        );
        // Top to bottom: a 30 px margin, the 38 px heading, a related gap, the 86 px message, 18
        // px, the 35 px Finish button and a 25 px bottom margin. That totals 232 px plus the
        // related gap, inside the 246 px the content layout gives this panel.
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
            .add(30, 30, 30)
            .add(campaignLabel, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(welcomeLabel, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
            .add(18, 18, 18)
            .add(finishButton, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
            .add(25, 25, 25))
        );

        // The content layout fixes logoPanel at 141 px high and mainPanel at 246 px, each with a
        // preferred width of 736 px. These values take the place of the preferred sizes set on the
        // panels themselves.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(GroupLayout.TRAILING)
            .add(GroupLayout.LEADING, mainPanel, GroupLayout.DEFAULT_SIZE, 736, Short.MAX_VALUE)
            .add(GroupLayout.LEADING, logoPanel, GroupLayout.DEFAULT_SIZE, 736, Short.MAX_VALUE))
            .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(logoPanel, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(mainPanel, GroupLayout.PREFERRED_SIZE, 246, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        mainPanel.getAccessibleContext().setAccessibleName("Ontology");

        // pack computes the frame size from the installed layouts, so it has to run after all
        // three are set.
        pack();
    }

    private void jButton3ActionPerformed(ActionEvent evt) {

    }


    private void finishButtonActionPerformed(ActionEvent evt) {
        // Ends the JVM directly; the controller is not called first.
        System.exit(0);
    }


    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The frame is created on the event dispatch thread, as Swing requires. It opens an
        // InstructionsForm, not a ThankYouForm, passing the static controller.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new InstructionsForm(parent).setVisible(true);
            }
        });
    }

}
