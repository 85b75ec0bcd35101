package eu.zaldadex.domain.sst.controller.gui2;

import eu.zaldadex.domain.sst.controller.EvaluationController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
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
* Loading JFrame
*/
public class LoadingForm extends JFrame {

    private static EvaluationController parent;

    private JLabel campaignLabel;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel4;
    private JPanel logoPanel;
    private JPanel mainPanel;
    private JLabel welcomeLabel;

    /**
     * Creates new form Loading GUI
     *
     * @param parent Evaluation controller
     */
    public LoadingForm(EvaluationController parent) {

        //store reference to evaluate controller
        this.parent = parent;
        this.parent.setLastformName("Loading");

        initComponents();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        logoPanel = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel4 = new JLabel();

        mainPanel = new JPanel();
        campaignLabel = new JLabel();
        welcomeLabel = new JLabel();

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        logoPanel.setBackground(new Color(43, 43, 148));
        logoPanel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        logoPanel.setPreferredSize(new Dimension(710, 225));

        // The same close confirmation as the other forms: "Yes" ends the program, "No" keeps the
        // form open.
        this.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {
                Object[] options = {"Yes", "No"};

                JFrame frame = (JFrame)e.getSource();
                int result = JOptionPane.showOptionDialog(
                    frame,
                    "Are you sure you want to exit the experiment?",
                    "Exit Experiment",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    options,
                    options[1]);
                if (result == JOptionPane.YES_OPTION)
                    setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);

            }
        });

        jLabel1.setIcon(new ImageIcon("resources/seals-logo.jpg"));

        jLabel2.setFont(new Font("SansSerif", 1, 48));
        jLabel2.setForeground(Color.white);
        jLabel2.setText("SEALS");

        jLabel4.setFont(new Font("SansSerif", 0, 24));
        jLabel4.setForeground(Color.white);
        jLabel4.setText("Semantic Evaluation At Large Scale");

        GroupLayout logoPanelLayout = new GroupLayout(logoPanel);
        logoPanel.setLayout(logoPanelLayout);
        logoPanelLayout.setHorizontalGroup(
            logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(logoPanelLayout.createSequentialGroup()
            .addContainerGap()
            .add(jLabel1)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jLabel2, GroupLayout.PREFERRED_SIZE, 151, GroupLayout.PREFERRED_SIZE)
            .add(18, 18, 18)
            .add(jLabel4, GroupLayout.PREFERRED_SIZE, 434, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        logoPanelLayout.setVerticalGroup(
            logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(logoPanelLayout.createSequentialGroup()
            .add(8, 8, 8)
            .add(logoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jLabel1)
            .add(logoPanelLayout.createParallelGroup(GroupLayout.BASELINE)
            .add(jLabel2, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
            .add(jLabel4)))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        mainPanel.setBackground(Color.white);
        mainPanel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        mainPanel.setPreferredSize(new Dimension(710, 260));

        campaignLabel.setFont(new Font("Verdana", 1, 14));
        campaignLabel.setText("   Loading...");
        campaignLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        welcomeLabel.setFont(new Font("Verdana", 0, 13));
        welcomeLabel.setText("<html>&nbsp;&nbsp;&nbsp;&nbsp;Please wait while the next question is prepared.");

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
            .add(33, 33, 33)
            .add(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(campaignLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(welcomeLabel, GroupLayout.DEFAULT_SIZE, 686, Short.MAX_VALUE)
            )
            .addContainerGap())
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
            .add(30, 30, 30)
            .add(campaignLabel, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(welcomeLabel)
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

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
            .add(mainPanel, GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
            .addContainerGap())
        );

        pack();
    }

}
