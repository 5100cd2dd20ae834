/*
 * Runs TestLanguage's main in a child JVM whose working directory is a temporary folder holding a
 * small project tree. It expects the _tem file beside en_US.txt to contain only the .tr keys from
 * .dart files that en_US.txt does not already list, each written as "key":"key".
 */
package com.test;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class TestLanguageTest {
    static final String lib = "C:\\Users\\admin\\Desktop\\project_mm\\evdapp_flutter\\lib";

    @Test
    public void newDartKeysAreWrittenBesideTheKnownOnes() throws Exception {
        // on this system the Windows paths that main names are relative names in its folder
        File dir = Files.createTempDirectory("lang").toFile();
        new File(dir, lib + "/pages").mkdirs();
        // Among these strings, only "Sign in" should come out: "Hello" is already listed, and
        // neither the empty key nor the string without .tr is written.
        Files.writeString(new File(dir, lib + "/pages/home.dart").toPath(),
                "Text(\"Sign in\".tr),\nText(\"Hello\"\n  .tr); Text(\"\".tr); Text(\"plain\");");
        // A .tr key in a non-.dart file must be ignored.
        Files.writeString(new File(dir, lib + "/other.txt").toPath(), "\"Skipped\".tr");
        Files.writeString(new File(dir, lib + "\\Localization\\en_US.txt").toPath(), "{\n  \"Hello\":\"Hello\",\n}");

        Process p = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), TestLanguage.class.getName())
                .directory(dir).redirectErrorStream(true).start();
        // Reading all of the child's output keeps it from blocking on a full pipe before it exits.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        assertEquals("\"Sign in\":\"Sign in\"\n", Files.readString(new File(dir, lib + "\\Localization\\en_US.txt_tem").toPath()));
    }
}
