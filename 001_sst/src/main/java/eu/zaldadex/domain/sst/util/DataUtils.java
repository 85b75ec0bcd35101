package eu.zaldadex.domain.sst.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * File helpers of the evaluation program and of the tool wrappers. The questions file holds one
 * question a line; a question file of the test data is XML whose text element holds the question.
 * Errors are printed, not rethrown.
 */
public class DataUtils {

    /**
     * @return the questions of the questions file, in order
     */
    public static List<String> loadQuestions(File file) {
        List<String> questions = new ArrayList<String>();
        for (String line : readFile(file).split("\\R"))
            if (!line.trim().isEmpty())
                questions.add(line.trim());
        return questions;
    }

    /**
     * Appends the question of the question file to the questions file, as one line.
     */
    public static void appendQuestionToFile(String target, String questionXml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            String question = factory.newDocumentBuilder().parse(new File(questionXml))
                    .getElementsByTagName("text").item(0).getTextContent().trim();
            Files.write(new File(target).toPath(), (question + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the whole content of the file; "" if it cannot be read
     */
    public static String readFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Writes the text to the file, replacing what it held.
     */
    public static void writeToFile(String text, File file) {
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zips each file (key) under its entry name (value) into the zip file.
     */
    public static void createZip(HashMap<String, String> content, String zip) {
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
            for (Map.Entry<String, String> file : content.entrySet()) {
                out.putNextEntry(new ZipEntry(file.getValue()));
                FileInputStream in = new FileInputStream(file.getKey());
                in.transferTo(out);
                in.close();
                out.closeEntry();
            }
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
