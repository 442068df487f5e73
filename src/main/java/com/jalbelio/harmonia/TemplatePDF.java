/*
 * Writes a PDF report to a Relatorios folder on external storage with the com.lowagie iText
 * classes, and can open it in a viewer app. openDocument must run first, because it creates both
 * pdfFile and the Document that the other public methods use; before it they throw a
 * NullPointerException. Errors from opening the file and adding content are logged and swallowed,
 * so callers are not told that a step failed.
 */
package com.jalbelio.harmonia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TemplatePDF {

    private static final String TAG = "TemplatePDF";

    private Context context;
    private File pdfFile;
    private Document document;
    /**
     * Four Helvetica fonts: 20 bold for the title, 16 bold for the subtitle, 12 plain for body
     * text and table cells, and 12 bold for the date line and table headers.
     */
    private Font fTitle = new Font(Font.HELVETICA, 20, Font.BOLD);
    private Font fSubTitle = new Font(Font.HELVETICA, 16, Font.BOLD);
    private Font fText = new Font(Font.HELVETICA, 12, Font.NORMAL);
    private Font fHighText = new Font(Font.HELVETICA, 12, Font.BOLD);

    public TemplatePDF(Context context) {
        this.context = context;
    }

    public void openDocument() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Relatorios");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The name carries the current time in milliseconds, so each call makes a new file instead
        // of overwriting the last report.
        pdfFile = new File(folder, "Relatorio_" + System.currentTimeMillis() + ".pdf");
        document = new Document();
        try {
            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();
        } catch (DocumentException | IOException e) {
            Log.e(TAG, "openDocument", e);
        }
    }

    public void addMetaData(String title, String subject, String author) {
        document.addTitle(title);
        document.addSubject(subject);
        document.addAuthor(author);
    }

    public void addTitles(String title, String subTitle, String date) {
        Paragraph paragraph = new Paragraph();
        paragraph.add(new Paragraph(title, fTitle));
        paragraph.add(new Paragraph(subTitle, fSubTitle));
        paragraph.add(new Paragraph(date, fHighText));
        paragraph.setSpacingAfter(30);
        add(paragraph);
    }

    public void addParagraph(String text) {
        Paragraph paragraph = new Paragraph(text, fText);
        paragraph.setSpacingAfter(5);
        add(paragraph);
    }

    public void createTable(String[] header, ArrayList<String[]> rows) {
        // The column count comes from the header. PdfPTable fills cells left to right and wraps
        // after that many, so each row array must hold exactly header.length strings or later
        // cells shift into the next row.
        PdfPTable table = new PdfPTable(header.length);
        table.setWidthPercentage(100);
        table.setSpacingBefore(10);
        table.setSpacingAfter(20);
        for (String column : header) {
            PdfPCell cell = new PdfPCell(new Phrase(column, fHighText));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell);
        }
        for (String[] row : rows) {
            for (String column : row) {
                // Null cells print as empty text instead of reaching Phrase.
                table.addCell(new PdfPCell(new Phrase(column == null ? "" : column, fText)));
            }
        }
        add(table);
    }

    public void closeDocument() {
        document.close();
    }

    public void viewPDF() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
        // The flag lets startActivity work when context is not an Activity, such as an application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Every content method goes through here, so a DocumentException is logged with the message
     * add and never reaches the caller.
     */
    private void add(Element element) {
        try {
            document.add(element);
        } catch (DocumentException e) {
            Log.e(TAG, "add", e);
        }
    }
}
