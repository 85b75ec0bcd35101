package uk.ac.shef.dcs.oak.search.ksearchapi.wrapper;

import java.io.File;

public class Test {

	/**
	 * This class is for debugging purposes :'( to test out the actual code
	 */
	public static void main(String[] args) {
		// Drives the wrapper in the order the tool expects: set the path first, then load the
		// ontology, run the query and fetch the results.
		KSearchWrapper wrapper = new KSearchWrapper();
		wrapper.setToolInstallationPath("/Users/jdoe/PhD/SEALS/SealsUitlZip/ToolWrapper/");
		wrapper.loadOntology(new File("/Users/mooney.owl").toURI(), "Mooney", "");
		wrapper.executeQuery("'What is the biggest river in minnesota ?'");
		wrapper.getResults();
	}

}
