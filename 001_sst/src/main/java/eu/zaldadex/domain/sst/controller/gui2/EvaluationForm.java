/*
 * Base frame for the evaluation's forms. Each subclass constructor first records its form name
 * with the controller, then calls initComponents with a title, an HTML text, rows of components
 * and buttons. initComponents builds a blue logo panel with an optional pause button over a white
 * main panel, then sizes the frame. The pause button times a modal dialog and reports the break's
 * length to the controller. Closing the window asks for confirmation before the program ends.
 */
package eu.zaldadex.domain.sst.controller.gui2;

import eu.zaldadex.domain.sst.controller.EvaluationController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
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
* The frame of the evaluation's forms, as ThankYouForm and ToolWrapperForm draw it: the blue logo
* panel with its title labels (and the pause button where a form times the user), the white main
* panel with a title, a text, the form's own rows and its buttons, and the exit confirmation on
* closing.
*/
abstract class EvaluationForm extends JFrame {

    /**
     * Subclasses reach the controller through this reference, for example to store user data or
     * start the evaluation flow.
     */
    protected EvaluationController parent;
    /**
     * Both are overwritten on every press of the pause button, so only the latest break is kept.
     * They hold millisecond counts from currentTimeMillis as doubles.
     */
    double pauseStartTime = 0, pauseEndTime = 0;

    /**
     * @param parent Evaluation controller
     * @param formName the name that the controller resumes a run at
     */
    EvaluationForm(EvaluationController parent, String formName) {

        //store reference to evaluate controller
        this.parent = parent;
        // Subclass constructors call this constructor first, so the name is recorded before any
        // component is built or the form is shown.
        this.parent.setLastformName(formName);
    }

    /**
     * Builds the form around the main panel's rows (each a row of components) and buttons.
     */
    protected void initComponents(boolean pause, String title, String text, JComponent[][] rows, JButton... buttons) {

        // These stay local, so once the frame is built no method can reach the logo panel, its
        // labels or the pause button.
        JPanel logoPanel = new JPanel();
        JLabel jLabel1 = new JLabel();
        JLabel jLabel2 = new JLabel();
        JLabel jLabel4 = new JLabel();
        JButton pauseButton = new JButton();

        // Without this the window would close as soon as the close box is clicked, before the
        // listener below could ask.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        logoPanel.setBackground(new Color(43, 43, 148));
        logoPanel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        logoPanel.setPreferredSize(new Dimension(710, 225));

        // The same close confirmation as the other forms: "Yes" ends the program, "No" keeps the
        // form open.
        this.addWindowListener(new WindowAdapter() {

            // JFrame applies its default close operation after the window listeners have run.
            // Switching it to EXIT_ON_CLOSE here therefore ends the program on this same close
            // event.
            public void windowClosing(WindowEvent e) {
                Object[] options = {"Yes", "No"};

                JFrame frame = (JFrame)e.getSource();
                // The last argument makes "No" the default button. Dismissing the dialog returns
                // CLOSED_OPTION, which like "No" leaves DO_NOTHING_ON_CLOSE in place.
                int result = JOptionPane.showOptionDialog(
                    frame,
                    "Are you sure you want to exit the experiment?",
                    "Exit Experiment",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options,
                    options[1]);
                // Only YES_OPTION (0) changes the close operation, so the form stays open for any
                // other result.
                if (result == JOptionPane.YES_OPTION)
                    setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);

            }
        });

        // The file path is resolved against the working directory. If the file is missing, the
        // label shows no image and no exception is thrown.
        jLabel1.setIcon(new ImageIcon("resources/seals-logo.jpg"));

        jLabel2.setFont(new Font("SansSerif", Font.BOLD, 48));
        jLabel2.setForeground(Color.white);
        jLabel2.setText("SEALS");

        jLabel4.setFont(new Font("SansSerif", Font.PLAIN, 24));
        jLabel4.setForeground(Color.white);
        jLabel4.setText("Semantic Evaluation At Large Scale");

        // Only the pause icon, as on ToolWrapperForm; it starts the timed break.
        pauseButton.setFont(new Font("SansSerif", Font.BOLD, 13));
        pauseButton.setForeground(new Color(11, 11, 117));
        pauseButton.setIcon(new ImageIcon("resources/Pause.png"));
        pauseButton.setName("pause");
        // The button is added to the layout either way and is only shown when pause is true. Of
        // the forms here, only QuestionsForm passes true.
        pauseButton.setVisible(pause);
        pauseButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                pauseButtonActionPerformed(evt);
            }
        });

        GroupLayout logoPanelLayout = new GroupLayout(logoPanel);
        logoPanel.setLayout(logoPanelLayout);
        // Left to right: the logo, the 151-pixel title, an 18-pixel gap and the 434-pixel
        // subtitle. A stretchable gap then pushes the pause button to the right edge.
        logoPanelLayout.setHorizontalGroup(
            logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(logoPanelLayout.createSequentialGroup()
            .addContainerGap()
            .add(jLabel1)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jLabel2, GroupLayout.PREFERRED_SIZE, 151, GroupLayout.PREFERRED_SIZE)
            .add(18, 18, 18)
            .add(jLabel4, GroupLayout.PREFERRED_SIZE, 434, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(pauseButton)
            .addContainerGap())
        );
        // The title and subtitle share a baseline. That pair, the logo and the pause button all
        // start 8 pixels from the top.
        logoPanelLayout.setVerticalGroup(
            logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(logoPanelLayout.createSequentialGroup()
            .add(8, 8, 8)
            .add(logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jLabel1)
            .add(pauseButton)
            .add(logoPanelLayout.createParallelGroup(GroupLayout.BASELINE)
            .add(jLabel2, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
            .add(jLabel4)))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The main panel is built first because the content pane's layout below refers to it.
        JPanel mainPanel = mainPanel(title, text, rows, buttons);

        // The logo panel and the main panel share one column, 736 pixels wide by preference and
        // able to grow.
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
        // The logo panel is fixed at 141 pixels high, whatever its own preferred size. The main
        // panel takes the remaining height, preferring 260 pixels.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(logoPanel, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(mainPanel, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
            .addContainerGap())
        );

        // This must follow the layout calls, since pack sizes the frame from the preferred sizes
        // the layouts report.
        pack();
    }

    /**
     * The title and the text over the rows, with the buttons at the bottom right.
     */
    private JPanel mainPanel(String title, String text, JComponent[][] rows, JButton[] buttons) {
        JPanel mainPanel = new JPanel();
        JLabel campaignLabel = new JLabel();
        JLabel welcomeLabel = new JLabel();

        mainPanel.setBackground(Color.white);
        mainPanel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        mainPanel.setPreferredSize(new Dimension(710, 260));

        campaignLabel.setFont(new Font("Verdana", Font.BOLD, 14));
        campaignLabel.setText(title);
        campaignLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        welcomeLabel.setFont(new Font("Verdana", Font.PLAIN, 13));
        welcomeLabel.setText(text);

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        // columns gathers every horizontal piece and lines the vertical sequence. Each row is
        // added to both, so rows appear top to bottom in array order.
        GroupLayout.ParallelGroup columns = mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(campaignLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(welcomeLabel, GroupLayout.DEFAULT_SIZE, 686, Short.MAX_VALUE);
        GroupLayout.SequentialGroup lines = mainPanelLayout.createSequentialGroup()
            .add(30, 30, 30)
            .add(campaignLabel, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(welcomeLabel);
        // For example, rows {{label, field}, {label2, field2}} give two across groups (component,
        // gap, component, gap), stacked under the text in two baseline groups. An empty rows array
        // leaves only the title and the text.
        for (JComponent[] row : rows) {
            GroupLayout.SequentialGroup across = mainPanelLayout.createSequentialGroup();
            GroupLayout.ParallelGroup baseline = mainPanelLayout.createParallelGroup(GroupLayout.BASELINE);
            for (JComponent component : row) {
                across.add(component).addPreferredGap(LayoutStyle.RELATED);
                baseline.add(component);
            }
            columns.add(across);
            lines.addPreferredGap(LayoutStyle.RELATED).add(baseline);
        }
        // The stretchable leading gap pushes the buttons to the right. The 57-pixel gap added
        // below sets the right margin, and no gap is placed between the buttons themselves.
        GroupLayout.SequentialGroup buttonsAcross = mainPanelLayout.createSequentialGroup()
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
        GroupLayout.ParallelGroup buttonsBaseline = mainPanelLayout.createParallelGroup(GroupLayout.BASELINE);
        for (JButton button : buttons) {
            // This overrides any font or colour the caller gave the button, so all form buttons
            // look alike.
            button.setFont(new Font("SansSerif", Font.BOLD, 13));
            button.setForeground(new Color(11, 11, 117));
            buttonsAcross.add(button);
            // Every button is fixed at 35 pixels high. With no buttons, as on the loading forms,
            // both groups stay empty.
            buttonsBaseline.add(button, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE);
        }
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
            .add(33, 33, 33)
            .add(columns)
            .addContainerGap())
            .add(GroupLayout.TRAILING, buttonsAcross.add(57, 57, 57))
        );
        // An 18-pixel gap separates the last row (or the text) from the buttons, and a stretchable
        // gap takes any spare height at the bottom.
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(lines
            .add(18, 18, 18)
            .add(buttonsBaseline)
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        return mainPanel;
    }

    /**
     * The message dialog is modal, so the two timestamps bracket the break, which the controller
     * then leaves out of the attempt's time.
     */
    private void pauseButtonActionPerformed(ActionEvent evt) {

        // The dialog below blocks this event-thread call until OK is pressed, so the two
        // timestamps span the whole break.
        pauseStartTime = System.currentTimeMillis();

        //Display a "take a break" message. Closing it resumes question time
        JOptionPane.showMessageDialog(null, "Your experiment is being paused.\n Click OK to resume the experiment.", "Experiment Paused", JOptionPane.INFORMATION_MESSAGE);

        // For example, a start of 1,000,000 and an end of 1,045,000 pass 45,000 ms to
        // resumeQuestion.
        pauseEndTime = System.currentTimeMillis();

        //resume question
        parent.resumeQuestion(pauseEndTime - pauseStartTime);
    }

    /**
     * A button of the form that runs the action.
     */
    protected static JButton button(String text, ActionListener action) {
        // The font and colour are not set here; mainPanel sets them when the button is laid out.
        JButton button = new JButton(text);
        button.addActionListener(action);
        return button;
    }
}
