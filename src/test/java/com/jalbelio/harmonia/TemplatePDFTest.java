package com.jalbelio.harmonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TemplatePDFTest {

    @Test
    public void writesReadablePdfWithTableCells() throws Exception {
        TemplatePDF templatePDF = new TemplatePDF(RuntimeEnvironment.getApplication());
        templatePDF.openDocument();
        templatePDF.addMetaData("Grupo Harmonia", "Ronda", "Gestor");
        templatePDF.addTitles("Grupo Harmonia", "Ronda", "01/02/2025 10:00:00");
        templatePDF.addParagraph("Grupo: Portaria");
        ArrayList<String[]> rows = new ArrayList<>();
        rows.add(new String[]{"Ronda 08:00", "Das 08:00 às 09:00", "Concluída", null});
        templatePDF.createTable(new String[]{"Ronda", "Hora prevista", "Status", "Justificativa"}, rows);
        templatePDF.closeDocument();

        File[] files = new File(Environment.getExternalStorageDirectory(), "Relatórios").listFiles();
        assertEquals(1, files.length);
        PdfReader reader = new PdfReader(files[0].getPath());
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        assertTrue(text, text.contains("Das 08:00 às 09:00"));
    }
}
