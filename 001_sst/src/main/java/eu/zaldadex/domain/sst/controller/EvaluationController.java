/*
 * Runs one user's evaluation session of a semantic search tool. It downloads and unpacks a
 * question suite and an ontology, shuffles the questions, and loads the ontology into a tool
 * wrapper chosen by class name. It then times each query attempt, asks the user how well each one
 * was answered, and at the end mails and uploads the collected results. Each Swing form is given
 * the controller itself, and control moves forward through nested calls: initialise,
 * startController, setToolWrapperPath, then controlEvaluationFlow and handleQuestion, which calls
 * itself for every new attempt or question until the questionnaire forms take over. All progress
 * lives in one EvaluationRun, written as XML after the wrapper is set and after every attempt, and
 * its last form name lets initialise resume an interrupted session through continueEvaluation. The
 * wrapper object is not part of that saved state, so each resume path that talks to the tool
 * rebuilds it first.
 */
package eu.zaldadex.domain.sst.controller;

import com.thoughtworks.xstream.XStream;

import eu.zaldadex.domain.sst.UitlSemanticSearchToolBridge;
import eu.zaldadex.domain.sst.controller.gui2.InstructionsForm;
import eu.zaldadex.domain.sst.controller.gui2.LoadingForm;
import eu.zaldadex.domain.sst.controller.gui2.LoadingQuestionnairesForm;
import eu.zaldadex.domain.sst.controller.gui2.QuestionnaireForm;
import eu.zaldadex.domain.sst.controller.gui2.QuestionsForm;
import eu.zaldadex.domain.sst.controller.gui2.ThankYouForm;
import eu.zaldadex.domain.sst.controller.gui2.ToolWrapperForm;
import eu.zaldadex.domain.sst.controller.gui2.UserDataForm;
import eu.zaldadex.domain.sst.controller.gui2.WelcomeForm;
import eu.zaldadex.domain.sst.controller.toolresults.Attempt;
import eu.zaldadex.domain.sst.controller.toolresults.EvaluationRun;
import eu.zaldadex.domain.sst.controller.toolresults.QuestionResponse;
import eu.zaldadex.domain.sst.controller.toolresults.User;
import eu.zaldadex.domain.sst.data.TestDataSet;
import eu.zaldadex.domain.sst.metadata.v1.MetadataImpl;
import eu.zaldadex.domain.sst.tool.Tool;
import eu.zaldadex.domain.sst.util.DataUtils;
import eu.zaldadex.domain.sst.util.EmailUtils;
import eu.zaldadex.platform.repos.rrs.client.RrsClient;
import eu.zaldadex.platform.repos.tdrs.client.TdrsClient;
import eu.zaldadex.platform.res.tool.api.ToolBridgeException;
import eu.zaldadex.platform.res.tool.api.ToolException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;

import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

/**
 * The class <code>EvaluationController</code> implements the logic behind the user
 * interface of the evaluation program and is responsible for the interaction with the tool
 * to be evaluated using the <code>UitlSemanticSearchToolBridge</code> from the tool wrapper.
 * It collects both system-driven and user-given performance data
 */

public class EvaluationController {

    /**
     * Relative path, so the configuration is read from and rewritten to the process working
     * directory; setToolWrapperPath stores the grown tool lists back here.
     */
    private static final String CONFIG_FILENAME = "resources/config.properties";
    /**
     * Collection name and version together pick the suite fetched by loadDatasetSuite, and
     * uploadResults repeats both in the results metadata.
     */
    private static final String testDataCollectionName = "Mooney NL Testsuite";
    private static final String testDataVersionNumber = "2010";
    /**
     * Fallback used only when the configuration has no testDataRepositoryURL entry.
     */
    final static String TEST_DATA_REPOSITORY_URL = "http://tdrs.example/tdrs-web/";
    /**
     * Fallback used only when the configuration has no resultsRepositoryURL entry.
     */
    final static String RESULTS_REPOSITORY_URL = "http://rrs.example/rrs-web/";

    private Properties config;
    private static final String QUESTION_FILENAME = "resources/mooneyQuestions.txt";
    private static final String TESTDATA_FILENAME = "resources/mooney.owl";
    /**
     * Chosen at run time by class name in instantiateTool or reinstantiateWrapper; it is a field
     * of the controller, not of the saved run, so it is rebuilt on every resume.
     */
    private UitlSemanticSearchToolBridge wrapper;
    /**
     * Points at the ontology file that loadDatasetSuite extracts to TESTDATA_FILENAME.
     */
    private File testdataFile;
    private String instructions;
    /**
     * Single holder of all results and progress; serializeObject writes it to
     * serializedResultsFile and deserializeResults reads it back on start.
     */
    private EvaluationRun evaluationRun;
    private ArrayList<String> questionnaireUrlList;
    private LoadingForm loadingForm;
    private LoadingQuestionnairesForm loadingQuestionnairesForm;

    // To be used for measuring the interaction time
    private long inputStartTime;
    // To be used for measuring the entire attempt time
    private long attemptStartTime;
    /**
     * Whether this file exists decides, in initialise, between resuming a saved run and starting a
     * new one.
     */
    private String serializedResultsFile = "resources/serializedResults.xml";
    /**
     * Comma-split from toolInstallPathList at construction; later additions by setToolWrapperPath
     * go only to the config file, not to this list.
     */
    private ArrayList<String> pathsList = new ArrayList<String>();
    private ArrayList<String> wrapperClassList = new ArrayList<String>();
    ArrayList<QuestionResponse> questionsList;

    private static final boolean DEBUG = false;

    @SuppressWarnings("deprecation")
    public EvaluationController() throws MalformedURLException, IOException {

        // Both toolInstallPathList and toolWrapperClassList must be present, since split is called
        // straight on getProperty and a missing key gives null.
        config = new Properties();
        config.load(new FileInputStream(CONFIG_FILENAME));

        String[] paths = config.getProperty("toolInstallPathList").split(",");
        // Example: a value "a,b" adds the two entries "a" and "b"; an empty value adds a single
        // empty string.
        Collections.addAll(pathsList, paths);

        String[] wrapperClassNames = config.getProperty("toolWrapperClassList").split(",");
        Collections.addAll(wrapperClassList, wrapperClassNames);

    }

    public void initialise() {

        // The only checked exception here comes from building the tool URL; any failure in the
        // steps after it is handled inside those methods.
        try {
            File resultsFile = new File(getSerializedResultsFile());
            if (resultsFile.exists()) {
                // A saved run replaces the fresh setup entirely: no download, no new shuffle, and
                // the saved last form name picks where to go on.
                setEvaluationRun(deserializeResults(resultsFile));
                continueEvaluation();
            } else {
                setEvaluationRun(new EvaluationRun());
                // The tool's URL and name come from the configuration; the third argument is
                // passed as an empty string.
                getEvaluationRun().setTool(new Tool(new URL(config.getProperty("toolURL")), config.getProperty("toolName"), ""));
                TestDataSet testDataSet = new TestDataSet();
                testDataSet.setName("MooneyTestSuite");

                // Must run before the two loads below, because it rebuilds QUESTION_FILENAME from
                // the downloaded question files.
                loadDatasetSuite();
                // The data set keeps the plain question texts, while the responses built below
                // wrap the same texts with IDs and attempts.
                testDataSet.setQuestions(DataUtils.loadQuestions(new File(QUESTION_FILENAME)));

                getEvaluationRun().setTestDataSet(testDataSet);
                ArrayList<QuestionResponse> questionsList = (ArrayList) createQuestionsList(new File(QUESTION_FILENAME));

                // The stored order is the order the user sees, so the shuffle happens once per run
                // and survives a resume.
                getEvaluationRun().setQuestionsResponses(randomiseQuestions(questionsList));

                questionnaireUrlList = new ArrayList<String>();
                // The three questionnaire URLs are kept in this fixed order and handed to
                // QuestionnaireForm unchanged.
                questionnaireUrlList.add(config.getProperty("susQuestionnaireURL"));
                questionnaireUrlList.add(config.getProperty("extendedQuestionnaireURL"));
                questionnaireUrlList.add(config.getProperty("demoQuestionnaireURL"));

                getEvaluationRun().setQuestionnaireUrlList(questionnaireUrlList);
                this.startController();

            }
        } catch (MalformedURLException ex) {
            Logger.getLogger(EvaluationController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void loadDatasetSuite() {

        // The repository address falls back to TEST_DATA_REPOSITORY_URL when the configuration
        // lacks it.
        TdrsClient client = new TdrsClient(config.getProperty("testDataRepositoryURL", TEST_DATA_REPOSITORY_URL));
        int totalQuestions = 0;
        // A null stream skips the download, and the extraction below then reads whatever
        // Mooney.zip is already on disk.
        InputStream input = client.retrievePersistentTestDataVersionData(testDataCollectionName, testDataVersionNumber);

        try {
            //Writing data to a zip folder on the disk
            if (input != null) {
                OutputStream out = new FileOutputStream("resources/Mooney.zip");
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte blocks until read reports -1 at the end of the stream.
                while ((len = input.read(buf)) > 0) {
                    out.write(buf, 0, len);

                }
                out.close();
                input.close();

            }

            //Used to extract the files from the zip folder
            FileInputStream fin = new FileInputStream("resources/Mooney.zip");
            ZipInputStream zin = new ZipInputStream(fin);

            //This is the entry point to the zip file, it will advance the pointer to the next entry
            ZipEntry ze = null;
            File questionsDirectory = new File("resources/questions");
            // mkdir returns false when the folder already exists; the result is not needed because
            // the folder only has to be present.
            questionsDirectory.mkdir();
            File extractedFile = null;
            // Each call to getNextEntry moves to the next entry, and the reads below return -1 at
            // the end of that entry, not at the end of the archive.
            while ((ze = zin.getNextEntry()) != null) {

                //Checking out the required data in this phase. The question and the ontology files
                if (ze.getName().startsWith("questions")) {
                    // Entry names are resolved under resources, so an entry such as
                    // questions/question3.xml becomes resources/questions/question3.xml.
                    extractedFile = new File("resources/" + ze.getName());
                    // Entries whose resolved path falls outside resources are skipped and not
                    // counted, so they never reach the combining loop below.
                    if (!isInsideDirectory(extractedFile, new File("resources"))) {
                        continue;
                    }
                    // The count is used only for the file names question1.xml up to questionN.xml
                    // read below, so the archive must hold those names.
                    totalQuestions++;
                } else {
                    if (ze.getName().equals("ontology.owl")) {
                        // The ontology always goes to the fixed TESTDATA_FILENAME, whatever folder
                        // the archive gives it.
                        extractedFile = new File(TESTDATA_FILENAME);
                    } else {
                        // Every other entry is skipped without being read.
                        continue;
                    }
                }

                //Extracting the data file on the disk
                FileOutputStream fout = new FileOutputStream(extractedFile);
                // Copies the current entry one byte at a time until its end.
                for (int c = zin.read(); c != -1; c = zin.read()) {
                    fout.write(c);
                }
                zin.closeEntry();
                fout.close();
            }
            zin.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            // Without the test data the session cannot go on, so the program tells the user and
            // exits.
            JOptionPane.showMessageDialog(null, "Quitting after failing to load the test data!", "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        //Combining all the questions in a single file, that is simpler to access for the controller
        File file = new File(QUESTION_FILENAME);
        if (file.exists()) {
            // Deleting first stops appendQuestionToFile from adding a new copy of the suite to the
            // questions of an earlier run.
            file.delete();
        }
        // Example: with 3 counted entries, question1.xml, question2.xml and question3.xml are
        // appended in that numeric order.
        for (int i = 1; i <= totalQuestions; i++) {
            DataUtils.appendQuestionToFile(QUESTION_FILENAME, "resources/questions/question" + i + ".xml");
        }
    }

    private static boolean isInsideDirectory(File file, File directory) throws IOException {
        // The separator is added so that a sibling folder whose name merely starts the same way
        // does not match. Example: with base /app/resources/, the path /app/resources2/x is
        // rejected.
        String base = directory.getCanonicalPath() + File.separator;
        // Canonical paths resolve ".." steps and links, so questions/../../x resolves above
        // resources and is rejected.
        return file.getCanonicalPath().startsWith(base);
    }

    public List<QuestionResponse> createQuestionsList(File file) {

        List<String> questions = DataUtils.loadQuestions(file);
        List<QuestionResponse> questionsList = new ArrayList<QuestionResponse>();
        // IDs start at 1 and follow file order, so the third question in the file gets ID 3
        // whatever position the later shuffle gives it; an empty file gives an empty list.
        int index = 1;
        for (String element : questions) {
            QuestionResponse questionResponse = new QuestionResponse();
            questionResponse.setQuestionText(element);
            questionResponse.setQuestionID(index);
            questionsList.add(questionResponse);
            index++;
        }
        return questionsList;

    }

    public List<QuestionResponse> randomiseQuestions(ArrayList<QuestionResponse> questions) {

        QuestionResponse[] questionsArray = new QuestionResponse[20];// The 20 value is currently hard-coded, as long as the amount of the questions is known
        // Copies the questions into the 20-slot array so the shuffle below can swap by index.
        questions.toArray(questionsArray);

        // For each i a random slot r from 0 to i is swapped with i, and only the first
        // questions.size() slots are touched. Example: at i = 2, a random value of 0.2 gives r =
        // (int) 0.6 = 0, so slots 0 and 2 swap, while 0.7 gives r = 2 and nothing moves.
        for (int i = 0; i < questions.size(); i++) {
            int r = (int) (Math.random() * (i + 1));     // Integer from 0 to i
            QuestionResponse swap = questionsArray[r];
            questionsArray[r] = questionsArray[i];
            questionsArray[i] = swap;
        }
        // The list is fixed-size and backed by the array, so elements can be replaced but not
        // added or removed.
        return Arrays.asList(questionsArray);

    }

    public void completeToolPath() {
        ArrayList<String> pathsList = new ArrayList<String>();
        String[] paths = config.getProperty("toolInstallPathList").split(",");
        Collections.addAll(pathsList, paths);

    }

    /**
     * Resumes at the form named in the saved run; the run must carry a form name, and a name
     * matching no branch shows nothing.
     */
    public void continueEvaluation() {
        if (evaluationRun.getLastformName().equals("ToolWrapper")) {
            // A run saved before a wrapper was chosen starts over at tool selection, which also
            // resets the evaluation start time.
            this.startController();
        } else if (evaluationRun.getLastformName().equals("Welcome")) {
            // The wrapper has to be rebuilt from the saved class name and path before any form
            // that leads on to the tool is shown again.
            this.reinstantiateWrapper();
            new WelcomeForm(this).setVisible(true);
        } else if (evaluationRun.getLastformName().equals("UserData")) {
            this.reinstantiateWrapper();
            new UserDataForm(this).setVisible(true);
        } else if (evaluationRun.getLastformName().equals("Instructions")) {
            this.reinstantiateWrapper();
            new InstructionsForm(this).setVisible(true);
        } else if (evaluationRun.getLastformName().equals("Questions")) {

            this.reinstantiateWrapper();
            // handleQuestion adds a new attempt to this question, so an attempt cut short before
            // the restart stays in the saved record.
            this.handleQuestion(this.getEvaluationRun().getCurrentQuestionIndex());
        } else if (evaluationRun.getLastformName().equals("Loading")) {
            this.reinstantiateWrapper();
            // Index 0 means the ontology may never have been loaded, so the full flow with
            // loadTestData runs; a later index assumes the tool already holds it.
            if (this.evaluationRun.getCurrentQuestionIndex() == 0) {
                this.controlEvaluationFlow();
            } else {
                this.handleQuestion(this.getEvaluationRun().getCurrentQuestionIndex());
            }
        } else if (evaluationRun.getLastformName().equals("LoadingQuestionnaire")) {
            loadingQuestionnairesForm = new LoadingQuestionnairesForm(this);
            loadingQuestionnairesForm.setVisible(true);
            // Finishing is done again here because the saved run does not show whether the mail
            // and upload had completed.
            this.finalizeEvaluation();
            new QuestionnaireForm(evaluationRun.getQuestionnaireUrlList(), this).setVisible(true);
            loadingQuestionnairesForm.setVisible(false);
        } else if (evaluationRun.getLastformName().equals("Questionnaire")) {
            new QuestionnaireForm(this.getEvaluationRun().getQuestionnaireUrlList(), this).setVisible(true);
        } else if (evaluationRun.getLastformName().equals("ThankYou")) {
            new ThankYouForm(this).setVisible(true);
        }
    }

    /**
     * Recreates the tool wrapper from the stored class name and install path
     * and shows the tool's GUI.
     */
    public void reinstantiateWrapper() {
        try {
            // Loads through the thread's context class loader; an exception leaves the previous
            // value, null on a fresh resume, in wrapper.
            Class theClass = Class.forName(evaluationRun.getTool().getWrapperClassName(), true, Thread.currentThread().getContextClassLoader());
            wrapper = (UitlSemanticSearchToolBridge) theClass.newInstance();

        } catch (Exception ex) {
            Logger.getLogger(EvaluationController.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Path and GUI come after the load, so the tool starts from the same install path that
        // setToolWrapperPath saved.
        wrapper.setToolInstallationPath(evaluationRun.getTool().getToolInstallPath());

        try {
            wrapper.showGUI(true);
        } catch (ToolException e) {
            e.printStackTrace();
        } catch (ToolBridgeException e) {
            e.printStackTrace();
        }
    }

    public void setLastformName(String lastFormName) {
        // Forms record themselves here so a restart can find them through continueEvaluation; the
        // name only reaches disk with the next serializeObject call.
        evaluationRun.setLastformName(lastFormName);
    }

    private boolean instantiateTool(String toolWrapperClass) {
        // Tries the context class loader first and then the loader of this class, so a wrapper
        // visible to either one is found.
        Class theClass = null;
        try {
            theClass = Class.forName(toolWrapperClass, true, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            try {
                theClass = Class.forName(toolWrapperClass);
            } catch (ClassNotFoundException e1) {
                // On every failure the user sees an error and the tool wrapper form opens again so
                // another class name can be entered; false tells the caller to stop.
                JOptionPane.showMessageDialog(null, "The entered class name was not found! Please enter a valid class name", "Error", JOptionPane.ERROR_MESSAGE);
                ToolWrapperForm t = new ToolWrapperForm(this);
                t.setVisible(true);
                return false;
            }
        }
        try {
            // newInstance needs a public no-argument constructor; without one, the instantiation
            // or access error branches below apply.
            wrapper = (UitlSemanticSearchToolBridge) theClass.newInstance();
            return true;
        } catch (InstantiationException e) {
            JOptionPane.showMessageDialog(null, "An error occurred while trying to instantiate the class."
                    + "Please make sure you entered a valid class name", "Error", JOptionPane.ERROR_MESSAGE);
            ToolWrapperForm t = new ToolWrapperForm(this);
            t.setVisible(true);
            return false;

        } catch (IllegalAccessException e) {
            JOptionPane.showMessageDialog(null, "An error occurred while trying to access the class."
                    + "Please make sure you entered a valid class name", "Error", JOptionPane.ERROR_MESSAGE);
            ToolWrapperForm t = new ToolWrapperForm(this);
            t.setVisible(true);
            return false;
        }

    }

    /**
     * Moves the evaluation start time forward by the given pause, so that the
     * pause does not count towards the total experiment duration.
     *
     * @param pauseTime the length of the pause
     */
    public void resumeExperiment(double pauseTime) {

        // Example: a start time of 1000 and a pause of 500 give a start of 1500, so an end time of
        // 4000 counts 2500 of work instead of 3000.
        evaluationRun.setEvaluationStartTime(evaluationRun.getEvaluationStartTime() + pauseTime);

    }

    public void resumeQuestion(double pauseTime) {

        // The pause is added to both start times, so neither input time nor attempt time counts
        // it; the sum is cast back to long, which drops any fraction.
        attemptStartTime = (long) (attemptStartTime + pauseTime);
        inputStartTime = (long) (inputStartTime + pauseTime);

    }

    public void startController() {
        // The overall session clock starts here, before the user picks a tool, and
        // resumeExperiment can later move it forward.
        this.evaluationRun.setEvaluationStartTime(System.currentTimeMillis());
        ToolWrapperForm t = new ToolWrapperForm(this);
        t.setVisible(true);
    }

    public void setToolWrapperPath(String path, String wrapperClassName) {
        // On failure instantiateTool has already reopened the tool wrapper form, so nothing else
        // happens here.
        boolean flag = this.instantiateTool(wrapperClassName);
        if (flag) {
            wrapper.setToolInstallationPath(path);
            try {
                wrapper.showGUI(true);
            } catch (ToolException e) {
                e.printStackTrace();
            } catch (ToolBridgeException e) {
                e.printStackTrace();
            }
            // The class name and path go into the saved run so reinstantiateWrapper can rebuild
            // the same wrapper after a restart.
            evaluationRun.getTool().setWrapperClassName(wrapperClassName);
            evaluationRun.getTool().setToolInstallPath(path);
            // Both lists are extended even when the entry is already listed, and the two lists
            // grow in step so that position n in one matches position n in the other.
            config.setProperty("toolWrapperClassList", config.getProperty("toolWrapperClassList") + "," + wrapperClassName);
            config.setProperty("toolInstallPathList", config.getProperty("toolInstallPathList") + "," + path);
            try (OutputStream out = new FileOutputStream(CONFIG_FILENAME)) {
                config.store(out, "");
            } catch (IOException ex) {
                Logger.getLogger(EvaluationController.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The first save of the run, so from here on a restart resumes instead of downloading
            // and shuffling again.
            this.serializeObject(this.getEvaluationRun(), this.getSerializedResultsFile());
            new WelcomeForm(this).setVisible(true);
        }
    }

    public void storeUserData(String name, String email) {
        // The user is required later: finalizeEvaluation and uploadResults both read the user's
        // email.
        User user = new User(name, email);

        getEvaluationRun().setUser(user);
    }

    public void controlEvaluationFlow() {

        // The loading form stays visible while the ontology loads and is hidden by handleQuestion
        // once the first question form appears.
        loadingForm = new LoadingForm(this);
        loadingForm.setVisible(true);
        // The ontology must be in the tool before the first question is asked; on failure
        // loadTestData ends the program.
        loadTestData();
        handleQuestion(0);// Start with the first question of the evaluation run

    }

    /**
     * Runs one attempt at the question with the given index: shows the
     * question, waits for the user's input and the tool's results, records the
     * timings and asks the user whether an answer was found, then continues
     * with another attempt or the next question.
     *
     * @param questionIndex index of the question inside the evaluation run
     */
    private void handleQuestion(int questionIndex) {
        // Stored first, so a save during this attempt records which question to resume.
        getEvaluationRun().setCurrentQuestionIndex(questionIndex);
        QuestionsForm form = null;

        // The index counts positions in the shuffled list, not question IDs.
        QuestionResponse questionResponse = (QuestionResponse) getEvaluationRun().getQuestionsResponses().get(questionIndex);
        final String query = questionResponse.getQuestionText();
        final Attempt currentAttempt = new Attempt();

        // Attached before any timing, so a question may hold several attempts, one per call to
        // this method.
        questionResponse.getAttempts().add(currentAttempt);

        // The form shows a 1-based number and the total, e.g. index 0 of 20 is shown as question 1
        // of 20.
        form = new QuestionsForm(this, query, questionIndex + 1, evaluationRun.getQuestionsResponses().size());
        if (loadingForm != null) {
            loadingForm.setVisible(false);

        }
        form.setVisible(true);

        attemptStartTime = System.currentTimeMillis();
        // Input time runs from the question form being shown until the wrapper reports that input
        // is complete; resumeQuestion can shift both start times.
        inputStartTime = System.currentTimeMillis();

        // Polls every 200 ms; this blocks the calling thread until the tool reports that input is
        // complete.
        while (!wrapper.isUserInputComplete()) {

            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        long executionStartTime = System.currentTimeMillis();
        long inputEndTime = System.currentTimeMillis();
        currentAttempt.setInputTime(inputEndTime - inputStartTime);

        try {
            // The queries are read here and again after execution, so the record holds the later
            // values whenever the tool finishes.
            currentAttempt.setInternalQuery(wrapper.getInternalQuery());
        } catch (ToolException e2) {
            e2.printStackTrace();
        } catch (ToolBridgeException e2) {
            e2.printStackTrace();
        }
        currentAttempt.setInputQuery(wrapper.getUserQuery());

        try {
            // Polls every 200 ms for results; 10000 * 6 ms is a 60 second limit on execution.
            while (!wrapper.isResultSetReady()) {
                try {
                    Thread.sleep(200);
                    if (System.currentTimeMillis() - executionStartTime >= (10000
                            * 6)) {

                        // On timeout the attempt is recorded as failed and the user is asked
                        // whether to try again; the return stops this call once that choice has
                        // been handled.
                        long executionEndTime = System.currentTimeMillis();
                        currentAttempt.setExecutionTime(executionEndTime - executionStartTime);
                        currentAttempt.setExecutionSuccessful(false);
                        currentAttempt.setExecutionMessage("Took so long to return results");
                        form.setVisible(false);
                        handleQuitQuestion(questionIndex, currentAttempt, attemptStartTime);
                        return;
                    }

                } catch (InterruptedException e1) {

                    e1.printStackTrace();
                }
            }
        } catch (ToolException e) {
            e.printStackTrace();
        } catch (ToolBridgeException e) {
            e.printStackTrace();
        }

        long executionEndTime = System.currentTimeMillis();
        currentAttempt.setExecutionTime(executionEndTime - executionStartTime);

        try {
            currentAttempt.setInternalQuery(wrapper.getInternalQuery());
        } catch (ToolException e1) {
            e1.printStackTrace();
        } catch (ToolBridgeException e1) {
            e1.printStackTrace();
        }
        currentAttempt.setInputQuery(wrapper.getUserQuery());

        // The user rates the answer before the results URL is read, so the dialog appears even
        // when the tool then returns null.
        String answer = checkAnswerFound();
        URL resultsUrl = null;
        try {
            resultsUrl = wrapper.getResults();
        } catch (ToolException e) {
            e.printStackTrace();
        } catch (ToolBridgeException e) {
            e.printStackTrace();
        }

        // A null URL counts as a failed execution and leads to the same retry question as a
        // timeout.
        if (resultsUrl == null) {
            currentAttempt.setExecutionSuccessful(false);
            currentAttempt.getAttempResults().setResultsLocation(null);
            currentAttempt.setExecutionMessage("Tool returned null as a result");
            form.setVisible(false);
            handleQuitQuestion(questionIndex, currentAttempt, attemptStartTime);
            return;
        }
        currentAttempt.getAttempResults().setResultsLocation(resultsUrl);
        currentAttempt.setExecutionSuccessful(true);
        //A closed dialog counts as a request to leave the experiment
        while (answer == null) {
            int result = JOptionPane.showConfirmDialog(null, "Are you sure you want to exit the experiment?", "Exit Experiment", JOptionPane.YES_NO_OPTION);
            // Yes ends the program. Any other result, including closing this dialog, asks again
            // whether an answer was found.
            if (result == JOptionPane.YES_OPTION) {
                System.exit(0);
            } else {
                answer = checkAnswerFound();
            }
        }
        // Both of these choices close the question; only the stored satisfaction differs.
        if (answer.equals("Yes! complete answer") || answer.equals("Partial answer, skip question")) {
            if (answer.equals("Yes! complete answer")) {
                currentAttempt.setAnswerSatisfaction("Complete");
            } else {
                currentAttempt.setAnswerSatisfaction("Partial");
            }
            // Index 19 is the last question, matching the 20 slots of randomiseQuestions; any
            // lower index goes on to the next question.
            if (questionIndex != 19) {

                //The loadingForm pops up before the QuestionsForm is hidden
                loadingForm = new LoadingForm(this);
                loadingForm.setVisible(true);
                form.setVisible(false);
                // The attempt is timed and the run saved before the next call, so a crash inside
                // the next question still keeps this attempt.
                storeCompletionMetadata(questionIndex, currentAttempt, attemptStartTime);
                // Each new question or attempt is a nested call, so the call stack grows by one
                // frame per attempt until the questionnaire is reached.
                handleQuestion(questionIndex + 1);

            } else {
                loadingQuestionnairesForm = new LoadingQuestionnairesForm(this);
                form.setVisible(false);
                loadingQuestionnairesForm.setVisible(true);
                storeCompletionMetadata(questionIndex, currentAttempt, attemptStartTime);

                // Results are saved, mailed and uploaded before the questionnaire opens.
                this.finalizeEvaluation();

                QuestionnaireForm questionnaireForm = new QuestionnaireForm(evaluationRun.getQuestionnaireUrlList(), this);
                loadingQuestionnairesForm.setVisible(false);
                questionnaireForm.setVisible(true);

            }
        } else {
            // Both "have another attempt" choices go to the handleQuestion(questionIndex) branch,
            // which runs a new attempt on the same index. Only "Answer not found, skip question"
            // moves on.
            if (answer.equals("Partial answer, have another attempt")) {
                currentAttempt.setAnswerSatisfaction("Partial");
            } else {
                currentAttempt.setAnswerSatisfaction("Not Found");
            }
            form.setVisible(false);
            if (!answer.equals("Answer not found, skip question")) {
                loadingForm = new LoadingForm(this);
                loadingForm.setVisible(true);
                storeCompletionMetadata(questionIndex, currentAttempt, attemptStartTime);
                handleQuestion(questionIndex);
            } else if (questionIndex != 19) {
                loadingForm = new LoadingForm(this);
                loadingForm.setVisible(true);
                storeCompletionMetadata(questionIndex, currentAttempt, attemptStartTime);
                handleQuestion(questionIndex + 1);

            } else {
                loadingQuestionnairesForm = new LoadingQuestionnairesForm(this);
                loadingQuestionnairesForm.setVisible(true);
                storeCompletionMetadata(questionIndex, currentAttempt, attemptStartTime);

                this.finalizeEvaluation();

                QuestionnaireForm questionnaireForm = new QuestionnaireForm(evaluationRun.getQuestionnaireUrlList(), this);
                loadingQuestionnairesForm.setVisible(false);
                questionnaireForm.setVisible(true);

            }

        }

    }

    /**
     * Plays an alert sound to draw the user back, then shows a five-way choice; a null return
     * means the dialog was closed without a choice.
     */
    private String checkAnswerFound() {

        InputStream in = null;
        AudioStream as = null;
        try {
            in = new FileInputStream("resources/alarm.wav");
            as = new AudioStream(in);
            // play it
            AudioPlayer.player.start(as);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // handleQuestion compares against these exact strings, so any change to a label must also
        // be made there.
        Object[] possibilities = {"Yes! complete answer", "Partial answer, have another attempt", "Partial answer, skip question", "Answer not found, have another attempt", "Answer not found, skip question"};
        String s = (String) JOptionPane.showInputDialog(
                null,
                "Did you find a satisfying answer\n to the question",
                "Answer found?",
                JOptionPane.QUESTION_MESSAGE,
                null,
                possibilities,
                "Answer not found, have another attempt");

        // The sound is stopped only after the user has chosen, so it can play while the dialog is
        // open.
        AudioPlayer.player.stop(as);
        try {
            if (in != null)
                in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

    private void handleQuitQuestion(int questionIndex, Attempt currentAttempt, long attemptStartTime) {
        // NO moves on from the question. YES or a closed dialog starts another attempt on the same
        // index.
        int answer = JOptionPane.showConfirmDialog(null, "Do you want to try again with \n this question?\n", "Another atempt?", JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.NO_OPTION) {
            if (questionIndex != 19) {
                loadingForm = new LoadingForm(this);
                loadingForm.setVisible(true);
                storeCompletionMetadata(questionIndex, currentAttempt, attemptStartTime);
                handleQuestion(questionIndex + 1);
            } else {
                loadingQuestionnairesForm = new LoadingQuestionnairesForm(this);
                loadingQuestionnairesForm.setVisible(true);
                storeCompletionMetadata(questionIndex, currentAttempt, attemptStartTime);
                this.finalizeEvaluation();

                QuestionnaireForm questionnaireForm = new QuestionnaireForm(evaluationRun.getQuestionnaireUrlList(), this);
                loadingQuestionnairesForm.setVisible(false);
                questionnaireForm.setVisible(true);
            }

        } else {
            loadingForm = new LoadingForm(this);
            loadingForm.setVisible(true);
            storeCompletionMetadata(questionIndex, currentAttempt, attemptStartTime);
            handleQuestion(questionIndex);
        }
    }

    /**
     * Adds this attempt's duration to the question's running total and saves the whole run.
     * Example: a start of 1000 and an end of 4500 give an attempt of 3500, and a question total of
     * 2000 becomes 5500.
     */
    private void storeCompletionMetadata(int questionIndex, Attempt currentAttempt, long attemptStartTime) {
        long attemptEndTime = System.currentTimeMillis();
        double attemptTime = attemptEndTime - attemptStartTime;
        currentAttempt.setAttemptTime(attemptTime);
        double totalTime = ((QuestionResponse) getEvaluationRun().getQuestionsResponses().get(questionIndex)).getQuestionTime() + attemptTime;
        ((QuestionResponse) getEvaluationRun().getQuestionsResponses().get(questionIndex)).setQuestionTime(totalTime);
        // Saving here after every attempt is what lets continueEvaluation resume at the current
        // question.
        serializeObject(getEvaluationRun(), getSerializedResultsFile());
    }

    private void loadTestData() {
        boolean loadSuccess = false;

        testdataFile = new File(TESTDATA_FILENAME);
        testdataFile.getAbsolutePath();

        loadSuccess = false;
        // On a resume the wrapper may not exist yet, so it is rebuilt from the saved class name
        // and path.
        if (wrapper == null) {
            this.reinstantiateWrapper();
        }

        try {
            // The tool gets the ontology file as a URI, the data set name and a fixed namespace
            // string; a thrown tool error leaves loadSuccess false.
            loadSuccess = wrapper.loadOntology(testdataFile.toURI(), this.evaluationRun.getTestDataSet().getName(), "http://www.mooney.net/geo");
        } catch (ToolException e) {
            e.printStackTrace();
        } catch (ToolBridgeException e) {
            e.printStackTrace();
        }
        // Success is recorded in the run before the check below, so the failure message is set
        // only on failure.
        getEvaluationRun().setTestDataLoadSuccess(loadSuccess);

        if (!loadSuccess) {
            getEvaluationRun().setTestDataLoadMessage("Error occured while loading the ontology in the tool");
            JOptionPane.showMessageDialog(null, "Quitting after failing to load the ontology!", "Error", JOptionPane.ERROR_MESSAGE);
            // Questions cannot be answered without the ontology, so the program ends here.
            System.exit(0);
        }
    }

    public void finalizeEvaluation() {

        long evaluationEndTime = System.currentTimeMillis();
        // The value stored is the current clock time taken at the line above.
        getEvaluationRun().setEvaluationTime(evaluationEndTime);
        // The run is written first because the mail and the upload both send the saved file.
        this.serializeObject(this.getEvaluationRun(), this.getSerializedResultsFile());
        // The location name joins "Mooney", the tool name and the user's email with "#"; a user
        // must have been stored before this call.
        String locationName = "Mooney#" + this.getEvaluationRun().getTool().getName() + "#" + this.getEvaluationRun().getUser().getEmail();
        EmailUtils.postMail(locationName, this.getSerializedResultsFile());
        this.uploadResults();
    }

    public static void main(String[] args) {
        try {
            EvaluationController controller = new EvaluationController();
            // initialise shows either the first form or the resumed one; any exception from
            // loading the configuration is only logged.
            controller.initialise();
        } catch (Exception e) {
            Logger.getLogger(EvaluationController.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * Writes the given object as XStream XML to the given file.
     *
     * @param toSerialise the object to store
     * @param serialiseFileName the location of the serialised data
     */
    public void serializeObject(Object toSerialise, String serialiseFileName) {
        FileOutputStream fos = null;
        try {
            // Each call overwrites the file with the full current state of the object.
            fos = new FileOutputStream(new File(serialiseFileName));
            XStream xstream = new XStream();
            xstream.toXML(toSerialise, fos);
            fos.close();
        } catch (IOException ex) {
            // Write errors are only printed, so the caller goes on as if the save had worked.
            ex.printStackTrace();
        }

    }

    private static EvaluationRun deserializeResults(File resultsXMLFile) {
        EvaluationRun evaluationResults = null;
        try (FileInputStream fis = new FileInputStream(resultsXMLFile)) {
            XStream xstream = new XStream();
            // XStream may create only types whose names fall under this package or its
            // subpackages.
            xstream.allowTypesByWildcard(new String[] {"eu.zaldadex.domain.sst.**"});
            evaluationResults = (EvaluationRun) xstream.fromXML(fis);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null is returned when the file cannot be read, and initialise passes that null on as the
        // run.
        return evaluationResults;

    }

    public void uploadResults() {
        // The pattern gives a timestamp to the second, so identifiers made in different seconds
        // differ.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        final String timeStamp = s.format(new Date());

        String toolName = getEvaluationRun().getTool().getName();
        String resultsIdentifier = "SST-UITL-" + toolName + "-" + timeStamp;
        MetadataImpl metadataImplementer = new MetadataImpl();
        // Metadata is initialised before createResultsZip, which adds one item per question to it
        // and then writes it out.
        String zipMetadata = metadataImplementer.initRRMetadata(getEvaluationRun().getUser().getEmail(), toolName, testDataCollectionName, testDataVersionNumber, resultsIdentifier);

        // The archive must exist on disk before the upload below reads it.
        this.createResultsZip(metadataImplementer);
        File resultsToUpload = new File("resources/results.zip");
        RrsClient rrsClient = new RrsClient(config.getProperty("resultsRepositoryURL", RESULTS_REPOSITORY_URL));
        // The metadata is passed as text and the archive as a file in a single upload.
        rrsClient.addRawResult(new StringReader(zipMetadata), resultsToUpload);

    }

    private void createResultsZip(MetadataImpl metadataImpl) {

        // Keys are files on disk and values are the names they get inside the archive.
        HashMap<String, String> zipContent = new HashMap<String, String>();
        // The loop runs over the number of questions in the test data set and reads the responses
        // at the same positions.
        for (int i = 0; i < evaluationRun.getTestDataSet().getQuestions().size(); i++) {
            QuestionResponse response = (QuestionResponse) evaluationRun.getQuestionsResponses().get(i);
            serializeObject(response, "resources/" + "q" + response.getQuestionID() + ".xml");
            // Each item gets a 1-based name by position, and both flags are passed as "false".
            metadataImpl.addRRDataItemMetadata("q" + (i + 1), "false", "false");
            zipContent.put("resources/" + "q" + (i + 1) + ".xml", "q" + (i + 1) + ".xml");
        }

        // The suite metadata is written only after every question item has been added, so it lists
        // all of them.
        DataUtils.writeToFile(metadataImpl.getRRSuiteMetadata(), new File("resources/metadata.rdf"));
        zipContent.put("resources/metadata.rdf", "metadata.rdf");
        DataUtils.createZip(zipContent, "resources/results.zip");

    }

    /**
     * @return the instructions
     */
    public String getInstructions() {
        return instructions;
    }

    /**
     * @param instructions the instructions to set
     */
    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    /**
     * @return the evaluationRun
     */
    public EvaluationRun getEvaluationRun() {
        return evaluationRun;
    }

    /**
     * @param evaluationRun the evaluationRun to set
     */
    public void setEvaluationRun(EvaluationRun evaluationRun) {
        this.evaluationRun = evaluationRun;
    }

    /**
     * @return the pathsList
     */
    public ArrayList<String> getPathsList() {
        return pathsList;
    }

    /**
     * @param pathsList the pathsList to set
     */
    public void setPathsList(ArrayList<String> pathsList) {
        this.pathsList = pathsList;
    }

    /**
     * @return the wrapperClassList
     */
    public ArrayList<String> getWrapperClassList() {
        return wrapperClassList;
    }

    /**
     * @param wrapperClassList the wrapperClassList to set
     */
    public void setWrapperClassList(ArrayList<String> wrapperClassList) {
        this.wrapperClassList = wrapperClassList;
    }

    /**
     * @return the serializedResultsFile
     */
    public String getSerializedResultsFile() {
        return serializedResultsFile;
    }

    /**
     * @param serializedResultsFile the serializedResultsFile to set
     */
    public void setSerializedResultsFile(String serializedResultsFile) {
        this.serializedResultsFile = serializedResultsFile;
    }

}
