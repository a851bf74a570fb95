package com.belvovio.digitaldnang.controller.task;

import android.app.Activity;
import android.net.Uri;

import com.belvovio.bit4utils.io.FileUtils;
import com.belvovio.digitaldnang.controller.exception.UnwrapContentFileException;
import com.belvovio.qdigitsign.DigitSign;
import com.belvovio.qdigitsign.DigitSignAction;

import java.io.File;
import java.util.regex.Pattern;

public class UnwrapContentFileTask extends CryptokiAsyncTask<Uri, Uri> {
    /**
     * Matches a trailing dot followed by two or three non-whitespace characters, such as ".pdf".
     */
    private Pattern pattern = Pattern.compile("(\\.[\\S]{2,3})$");

    private DigitSignAction unwrapper;

    /**
     * Starts at 1 and grows with every generated path, giving names like 1_doc.pdf, then 2_...
     */
    private int counter;

    private String resultOutputPath;

    public UnwrapContentFileTask(Activity context, String description) {
        super(context, description);

        unwrapper = DigitSign.getUnWrapper(context.getAssets());
        counter = 1;
    }

    @Override
    protected AsyncTaskResult<Uri> doInBackground(Uri... params) {
        if (params.length < 1) {
            return new AsyncTaskResult<>(new IllegalArgumentException());
        }

        Uri input = params[0];

        if (input == null) {
            return new AsyncTaskResult<>(new IllegalArgumentException());
        }

        String outputPath;
        String inputPath;

        // Only the Uri's path component is used, so the input must be a Uri with a file path.
        outputPath = generateOutputFilePath(inputPath = input.getPath());

        long unwrapResult = unwrap(inputPath, outputPath);

        // Both checks are needed: success alone does not prove a path was recorded, though every
        // step that returns sets it.
        if (unwrapResult == DigitSignAction.RESULT_OK && resultOutputPath != null) {
            return new AsyncTaskResult<>(Uri.parse(fixPath(resultOutputPath)));
        }

        return new AsyncTaskResult<>(new UnwrapContentFileException(unwrapResult));
    }

    private boolean needUnwrap(String filename) {
        return (filename.endsWith(".p7m") || filename.endsWith(".tsd") || filename.endsWith(".m7m"));
    }

    /**
     * Recurses while a step succeeds and its output still needs unwrapping, each time into a fresh
     * path; the first failure code or the first plain output ends it.
     */
    private long unwrap(String inputPath, String outputPath) {
        unwrapper.setOption(DigitSignAction.OPTION_INPUT_PATH, inputPath);
        unwrapper.setOption(DigitSignAction.OPTION_OUTPUT_PATH, outputPath);
        long result = unwrapper.doAction();

        // For example, "1_doc.pdf" ends no recursion, while a successful output named "1_x.tsd"
        // would be unwrapped again.
        if (result != DigitSignAction.RESULT_OK || !needUnwrap(outputPath)) {
            resultOutputPath = outputPath;
        } else {
            result = unwrap(outputPath, generateOutputFilePath(outputPath));
        }

        return result;
    }

    private String fixPath(String path) {
        String fixedPath;

        if (path.startsWith("file://")) {
            fixedPath = path;
        } else {
            fixedPath = "file://" + path;
        }

        return fixedPath;
    }

    private String generateOutputFilePath(String filePath) {
        String outputFileTempName = extractFilename(filePath);

        // A name still ending in .p7m loses one more extension, so "doc.pdf.p7m.p7m" becomes
        // "doc.pdf.p7m" and then "doc.pdf".
        if (outputFileTempName.endsWith(".p7m"))
            return generateOutputFilePath(outputFileTempName);

        // "doc.pdf.p7m" with counter 1 gives cacheDir/1_doc.pdf.
        File outputFile = new File(getContext().getCacheDir(), counter + "_" + outputFileTempName);
        counter++;
        return outputFile.getPath();
    }

    private String extractFilename(String filePath) {
        String outputFileTempName = FileUtils.getFileNameAndExtensionOnly(filePath);

        // Drops the last extension. If the rest lacks a 2-3 character extension, anything past
        // three characters after its last dot is cut: "report.html5.p7m" → "report.html5" →
        // "report.htm". A name like "noext.p7m" ends as "noext".
        int lastDotIndex = outputFileTempName.lastIndexOf('.');
        outputFileTempName = outputFileTempName.substring(0, lastDotIndex);

        boolean multipleExtension = pattern.matcher(outputFileTempName).find();

        if (!multipleExtension) {
            lastDotIndex = outputFileTempName.lastIndexOf('.');
            if (lastDotIndex >= 0)
                outputFileTempName = outputFileTempName.substring(0, Math.min(lastDotIndex + 4, outputFileTempName.length()));
        }

        return outputFileTempName;
    }
}
