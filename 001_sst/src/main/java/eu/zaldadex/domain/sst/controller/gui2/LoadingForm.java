package eu.zaldadex.domain.sst.controller.gui2;

import eu.zaldadex.domain.sst.controller.EvaluationController;

import javax.swing.JComponent;

/**
* Loading JFrame
*/
public class LoadingForm extends EvaluationForm {

    /**
     * Creates new form Loading GUI
     *
     * @param parent Evaluation controller
     */
    public LoadingForm(EvaluationController parent) {
        super(parent, "Loading");

        initComponents(false, "   Loading...", "<html>&nbsp;&nbsp;&nbsp;&nbsp;Please wait while the next question is prepared.", new JComponent[0][]);
    }
}
