/*
 * Asks for the user's name and email, passes them to the controller and moves on to
 * InstructionsForm. Next does nothing but show an error while either field is blank.
 */
package eu.zaldadex.domain.sst.controller.gui2;

import eu.zaldadex.domain.sst.controller.EvaluationController;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
* User data JFrame
*/
public class UserDataForm extends EvaluationForm {

    /**
     * These are fields so the Next handler can read them. They are set up after the superclass
     * constructor returns, which does not use them.
     */
    private JTextField nameField = new JTextField();
    private JTextField emailField = new JTextField();

    /**
     * Creates new form UserData GUI
     *
     * @param parent Evaluation controller
     */
    public UserDataForm(EvaluationController parent) {
        super(parent, "UserData");

        JLabel nameLabel = new JLabel("Name");
        JLabel emailLabel = new JLabel("Email");
        // With no explicit sizes in the row layout, these preferred sizes line the two labels up
        // at 80 pixels and give both fields 347 pixels.
        nameLabel.setPreferredSize(new Dimension(80, 20));
        emailLabel.setPreferredSize(new Dimension(80, 20));
        nameField.setPreferredSize(new Dimension(347, 28));
        emailField.setPreferredSize(new Dimension(347, 28));
        nameField.setName("name");
        emailField.setName("email");

        initComponents(false, "   About you",
            "<html>&nbsp;&nbsp;&nbsp;&nbsp;Please enter your name and your email address.",
            new JComponent[][] { { nameLabel, nameField }, { emailLabel, emailField } },
            button("Next", new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    nextButtonActionPerformed(evt);
                }
            }));
    }

    /**
     * Both fields are needed: an empty one gets an error message while the form stays open.
     */
    private void nextButtonActionPerformed(ActionEvent evt) {

        // Trimming makes a whitespace-only entry count as empty. For example, "   " in either
        // field keeps the form open with this message.
        if (nameField.getText().trim().equals("") || emailField.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(getContentPane(), "Sorry, you need to enter your name and your email!", "User data error!", JOptionPane.ERROR_MESSAGE);
        }
        else {
            // The trimmed values are stored, so "  a@b  " is saved as "a@b". They are stored
            // before InstructionsForm is built, which happens before this form is hidden.
            parent.storeUserData(nameField.getText().trim(), emailField.getText().trim());
            new InstructionsForm(parent).setVisible(true);
            this.setVisible(false);
        }
    }
}
