/*
 * Lists the questionnaire addresses as buttons that open each one in the desktop browser, with a
 * Next button that shows ThankYouForm. The list's size sets the row count, so an empty list shows
 * only Next. Next does not check whether any questionnaire was opened.
 */
package eu.zaldadex.domain.sst.controller.gui2;

import eu.zaldadex.domain.sst.controller.EvaluationController;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
* Questionnaire JFrame
*/
public class QuestionnaireForm extends EvaluationForm {

    /**
     * Creates new form Questionnaire GUI
     *
     * @param urlList the questionnaires' locations
     * @param parent Evaluation controller
     */
    public QuestionnaireForm(List<String> urlList, EvaluationController parent) {
        super(parent, "Questionnaire");

        // One entry per questionnaire, each opening its page in the browser.
        JComponent[][] rows = new JComponent[urlList.size()][];
        // url is copied into a final local on each pass so every button's listener keeps its own
        // address. Numbering starts at 1, for example "Questionnaire 2: " for index 1.
        for (int i = 0; i < urlList.size(); i++) {
            final String url = urlList.get(i);
            rows[i] = new JComponent[] { button("Questionnaire " + (i + 1) + ": " + url, new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    openQuestionnaire(url);
                }
            }) };
        }
        initComponents(false, "   Questionnaires",
            "<html>&nbsp;&nbsp;&nbsp;&nbsp;Please fill in each of these questionnaires in your browser, then click Next.",
            rows,
            button("Next", new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    nextButtonActionPerformed(evt);
                }
            }));
    }

    private void openQuestionnaire(String url) {
        try {
            // Any failure is caught here: a malformed address, a desktop without browse support,
            // or a browser that does not start.
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            // The fallback only shows the address, so the user can open it by hand.
            JOptionPane.showMessageDialog(getContentPane(), "Please open " + url + " in your browser.", "Questionnaire", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private void nextButtonActionPerformed(ActionEvent evt) {
        // The next form is shown before this one is hidden, so at least one window stays visible.
        // This form is hidden, not disposed.
        new ThankYouForm(parent).setVisible(true);
        this.setVisible(false);
    }
}
