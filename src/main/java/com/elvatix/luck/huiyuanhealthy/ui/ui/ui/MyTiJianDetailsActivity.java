/*
 * Shows a health-check report as a PDF. initView reads hospital, tid and pdf_path from the
 * launching intent. It then starts a LoadDataThread, which runs showPDF to download the file from
 * a fixed server into the app's private hy_pdf directory. The thread reports back through a
 * Handler: message 200 hides the progress area and opens the saved file in the PDFView, and
 * message 0 shows a failure text. The shared field path is set by showPDF before any message 200
 * is sent, so display always reads a file that has already been closed.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.joanzapata.pdfview.PDFView;
import com.elvatix.luck.huiyuanhealthy.R;
import com.elvatix.luck.huiyuanhealthy.ui.ui.custom_view.HorizontalProgressBarWithNumber;
import com.elvatix.luck.huiyuanhealthy.ui.ui.tools.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 体检报告详情
 *
 */
@InjectLayer(parent = R.id.rl_body_main, value = R.layout.activity_my_ti_jian_details)
public class MyTiJianDetailsActivity extends BaseActivity {

    @InjectView
    HorizontalProgressBarWithNumber pb;
    @InjectView
    TextView tv_msg;
    @InjectView
    PDFView pdfView;
    @InjectView
    LinearLayout ll_pb;
    private Handler handler;
    private String tid = "";
    private String hospital = "";
    /**
     * Page handed to PDFView as the default page; it starts at 1 and is reset to 1 only when
     * display is asked to jump to the first page.
     */
    private Integer pageNumber = 1;
    String pdfName = ABOUT_FILE;
    public static final String ABOUT_FILE = "about.pdf";

    private String path = "";
    private String pdf_path = "";

    @Override
    public void initView() {
        hospital = getIntent().getStringExtra("hospital");
        tid = getIntent().getStringExtra("tid");
        pdf_path = getIntent().getStringExtra("pdf_path");

        setTitle(hospital);
        // Created in initView on the UI thread, so messages sent from the download thread have
        // their view changes run on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case 200:
                        pb.setProgress(0);
                        ll_pb.setVisibility(View.GONE);
                        // Passing false keeps the current pageNumber instead of resetting it.
                        display(path, false);
                        break;
                    case 0:
                        tv_msg.setText("加载体检报告失败，请联系晨光客服！");
                        break;
                }
            }

            ;
        };

        // A download starts only when Tools.isNull rejects pdf_path; otherwise the progress area
        // shows the failure text and no thread runs.
        if (!Tools.isNull(pdf_path)) {
            ll_pb.setVisibility(View.VISIBLE);
            LoadDataThread ldt = new LoadDataThread();
            ldt.start();
        } else {
            ll_pb.setVisibility(View.VISIBLE);
            tv_msg.setText("加载体检报告失败，请联系晨光客服！");
        }

    }

    private void display(String assetFileName, boolean jumpToFirstPage) {
        if (jumpToFirstPage) pageNumber = 1;

        File file = new File(assetFileName);
        pdfView.fromFile(file)
                .defaultPage(pageNumber)
                .load();
    }

    class LoadDataThread extends Thread {
        @Override
        public void run() {
            try {
                // pdf_path is appended to a fixed server address. Any exception ends in message 0,
                // including the IllegalArgumentException that createDir throws for a file name
                // that leaves hy_pdf.
                showPDF("http://203.0.113.10/" + pdf_path);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            }

        }
    }

    public void showPDF(String urlpath) throws Exception {
        URL url = new URL(urlpath);
        // The file name is tid plus "_hy.pdf", so tid "42" gives 42_hy.pdf, and a later download
        // of the same tid overwrites it.
        path = createDir(tid + "_hy.pdf");
        byte[] buffer = new byte[8192];

        int ava = 0;
        long start = System.currentTimeMillis();

        try {
            HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
            // getContentLength gives -1 when the length is unknown; it is stored as a double so
            // the division on the progress line is done in floating point.
            double fileLength = urlcon.getContentLength();
            BufferedInputStream bin = new BufferedInputStream(url.openStream());
            BufferedOutputStream bout = new BufferedOutputStream(
                    new FileOutputStream(path));
            int read;
            while ((read = bin.read(buffer)) > -1) {
                bout.write(buffer, 0, read);
                ava += read;
                // Example: 4096 of 8192 bytes gives floor(0.5 * 100) = 50. An unknown or zero
                // length leaves progress at 0.
                int progress = fileLength > 0 ? (int) Math.floor((ava / fileLength) * 100.) : 0;
                pb.setProgress(progress);
                // at least 1 ms so a very fast first read does not divide by zero
                long speed = ava / Math.max(1, System.currentTimeMillis() - start);
                // Bytes per millisecond equals thousands of bytes per second, which is why the
                // value is labelled kb/s.
                System.out.println("Download: " +
                        ava + " byte(s)" +
                        "    avg speed: " + speed + "  (kb/s)");
            }
            // Flushing and closing before message 200 means display opens a complete file.
            bout.flush();
            bout.close();
            bin.close();
            handler.sendEmptyMessage(200);

        } catch (IOException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Builds hy_pdf under the app's internal files directory, creating it if missing, and returns
     * the full path. It throws IllegalArgumentException when the name resolves outside that
     * directory, as "../x.pdf" would.
     */
    private String createDir(String filename) {
        File sdcardDir = getFilesDir();
        String path = sdcardDir.getPath() + "/hy_pdf";
        File path1 = new File(path);
        if (!path1.exists()) {
            path1.mkdirs();
        }
        if (!isInDir(path1, new File(path1, filename))) {
            throw new IllegalArgumentException("Invalid file name: " + filename);
        }

        return path + "/" + filename;
    }

    /**
     * Compares canonical paths, with a trailing separator on the base so that a sibling such as
     * hy_pdf2 does not pass a prefix check against hy_pdf; an IOException counts as outside.
     */
    private static boolean isInDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true only when the name stays inside hy_pdf and the file exists; any exception gives
     * false.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File sdcardDir = getFilesDir();
            String path = sdcardDir.getPath() + "/hy_pdf";
            File f = new File(path + "/" + strFile);
            if (!isInDir(new File(path), f)) {
                return false;
            }
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {

            return false;
        }

        return true;
    }

}
