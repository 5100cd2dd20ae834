/*
 * Collects translatable string keys from Dart sources and writes only the keys missing from an
 * existing key file, as a JSON-style fragment. main walks a directory tree and hands each .dart
 * file to doFile, which pulls out every non-empty double-quoted literal followed by .tr. The keys
 * are sorted and deduplicated, then compared with the keys that parseAlready reads from the
 * existing file. Each missing key is mapped to itself and written to a sibling file with a _tem
 * suffix.
 */
package com.test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestLanguage {
    public static void main(String[] args) throws Exception {
        String path = "C:\\Users\\admin\\Desktop\\project_mm\\evdapp_flutter\\lib";
        File file = new File(path);
        List<String> list = new ArrayList<>();
        // Only files ending in .dart are parsed; any other file falls through to the default
        // visitor, which continues the walk.
        Files.walkFileTree(file.toPath(), new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                if( file.toString().endsWith(".dart") ){
                    System.out.println("找到dart文件->"+file.toAbsolutePath());
                    List<String> list2= doFile(file);
                    list.addAll(list2);
                    return FileVisitResult.CONTINUE;
                }
                return super.visitFile(file, attrs);
            }
        });

        // The TreeSet removes duplicates across files and sorts the output, so "Save" found in
        // three files is printed once.
        TreeSet<String> treeSet = new TreeSet<>();
        for (String s : list) {
            treeSet.add(s);
        }
        System.out.println("------------------结果");
        for (String s : treeSet) {
            System.out.println(s);
        }
        System.out.println("------------------已有---------");
        List<String> list2 = parseAlready("C:\\Users\\admin\\Desktop\\project_mm\\evdapp_flutter\\lib\\Localization\\en_US.txt");
        for (String s : list2) {
            System.out.println(s);
        }
        TreeSet<String> treeSet1 = new TreeSet<>();
        for (String s : treeSet) {
            // Keeps a key only when its exact text is absent from the existing file's key list.
            if( !list2.contains(s) ){
                treeSet1.add(s);
            }
        }
        System.out.println("------------------最终结果可用---------");
        StringBuffer stringBuffer = new StringBuffer();
        for (String s : treeSet1) {
            // The untranslated text serves as its own value, so Save becomes "Save":"Save", on its
            // own line.
            String s2= "\""+ s  +"\":\""+ s +"\"," ;
            System.out.println(s2);
            stringBuffer.append(s2);
            stringBuffer.append("\n");
        }
        // drop the trailing comma of the last entry
        if (stringBuffer.length() > 1) {
            // Each entry ends with ",\n", so the character at length-2 is the last comma and the
            // final newline stays; with no keys the buffer is empty and an empty file is written.
            stringBuffer.deleteCharAt(stringBuffer.length()-2);
        }

        Files.write(new File("C:\\Users\\admin\\Desktop\\project_mm\\evdapp_flutter\\lib\\Localization\\en_US.txt_tem").toPath(), stringBuffer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Trims each line and takes the text from the second character up to the first `":`, so
     * "Save":"Guardar", yields Save. Lines where `":` is absent or at index 0 are skipped. A read
     * error prints a stack trace and returns an empty list.
     */
    public static List<String> parseAlready(String path) {
        List<String> list = new ArrayList<>();
        try {
            File file = new File(path);
            List<String> list2 = Files.readAllLines(file.toPath());
            for (String s : list2) {
                s = s.trim();
                if(s.contains("User privacy is of utmost importance to us")){
                    System.out.println("");
                }
                int pos = s.indexOf("\":");
                if(pos>0){
                    String key = s.substring(1, pos);
                    System.out.println("已有->"+ key);
                    list.add(key);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Lines are joined without separators, so the whitespace allowed before .tr can span a line
     * break, and a literal split over lines becomes one string.
     */
    public static  List<String> doFile(Path path){
        List<String> list = new ArrayList<>();
        try {
            List<String> list2 = Files.readAllLines(path);
            StringBuffer stringBuffer = new StringBuffer();
            for (String s : list2) {
                stringBuffer.append(s);
            }
            String text = stringBuffer.toString();
            // string literals followed by .tr
            Pattern p = Pattern.compile("\"([^\"\\\\]*(\\\\.[^\"\\\\]*)*)\"\\s*\\.tr");
            Matcher m = p.matcher(text);
            while(m.find()){
                String s = m.group(1);
                // An empty literal such as "".tr is skipped.
                if( s.length()>0){
                    list.add( s);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }
}
