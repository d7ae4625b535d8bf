/*
 * Records a network stream into two files on external storage in turn, so one file can be read
 * while the other is written. Each write runs on its own thread, copying the stream until it ends
 * or stopWrite is set, while a second thread counts elapsed seconds into timeWritingMillisecond.
 * reStartPlayingFromSavedToggelFile drives the cycle with Handler posts: it stops the current
 * write, starts the other file two seconds later and calls itself again after the given delay,
 * until close has been called.
 */
package com.zentevia.fragments;

import android.os.Environment;
import android.os.Handler;

import com.zentevia.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class VideoToFile {


    private File currentFileToRead ;

    private File firstVideoFile ;

    private File secondVideoFile ;

    /**
     * Volatile because the writer, the timer and the calling threads all read or set these flags.
     */
    private volatile boolean isWriting;

    private volatile boolean stopWrite ;

    /**
     * Holds FIRST_FILE or SECOND_FILE, the file that the next startBufferingToggleFile call
     * writes.
     */
    private int currentFileToWriteNum ;

    /**
     * Reset to 0 when a write starts and raised by 1000 for each second the timer thread sleeps;
     * after three ticks it reads 3000.
     */
    private long timeWritingMillisecond ;

    private final String FILE_DIR = "/video";

    private final String destinationFirstFile = "myFile.avi";

    private final String destinationSecondFile = "secondFile.avi";

    public static final int FIRST_FILE = 1;

    public static final int SECOND_FILE = 2;

    private String urlPath;

    public LiveTV liveTV ;

    /**
     * Set by close; the next scheduled restart then only stops writing and schedules nothing more.
     */
    private boolean closeBuffering ;


    /**
     * Both files are resolved, and their folder created, at construction; reading starts on the
     * first file, and the first write also goes to it.
     */
    public VideoToFile(LiveTV liveTV , String url) {

        this.urlPath = url ;

        firstVideoFile = getFile(FIRST_FILE);
        secondVideoFile = getFile(SECOND_FILE);
        currentFileToRead = firstVideoFile ;
        currentFileToWriteNum = FIRST_FILE ;
        this.liveTV = liveTV ;
    }



    public void startBufferingToggleFile() throws IOException{

        // Starts writing the chosen file, points reads at that same file and flips the choice;
        // from FIRST_FILE it writes myFile.avi and leaves SECOND_FILE for the next call.
        if (currentFileToWriteNum == FIRST_FILE){

            saveVideo(FIRST_FILE);
            currentFileToRead = firstVideoFile ;
            currentFileToWriteNum = SECOND_FILE ;

        }else if (currentFileToWriteNum == SECOND_FILE){

            saveVideo(SECOND_FILE);
            currentFileToRead = secondVideoFile ;
            currentFileToWriteNum = FIRST_FILE ;

        }


    }

    /**
     * Handler() binds to the calling thread's Looper, so this must run on a thread that has one,
     * such as the main thread.
     */
    public void reStartPlayingFromSavedToggelFile(long timeMil){

        if (closeBuffering){
            stopWriting();
        }else {

            stopWriting();

            // Without the delay, saveVideo would set stopWrite back to false at once, and an old
            // writer thread that had not yet checked the flag would keep copying.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Logger.i("timeShipt","is writing ? "+ isWriting);
                    try {
                        startBufferingToggleFile();
                    }catch (IOException ex){

                    }

                }
            }, 2000);

            Logger.i("timeShipt", "time milliseconds = " + timeMil);

            // Each pass schedules the next one timeMil later; with 60000 the files swap about once
            // a minute until close is called.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    reStartPlayingFromSavedToggelFile(timeMil);

                }
            }, timeMil);

        }

    }

    public void stopWriting() {
     this.isWriting = false ;
     this.stopWrite = true ;
    }

    public void close() {
        closeBuffering = true ;

    }


    /**
     * Creates the folder under external storage on every call; any number other than FIRST_FILE or
     * SECOND_FILE gives null.
     */
    private File getFile(int num){


        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File folder = new File(path + FILE_DIR );
        folder.mkdirs();



        if (num == FIRST_FILE){

            return new File(folder,destinationFirstFile);

        }else if (num == SECOND_FILE){

            return new File(folder,destinationSecondFile);

        }else {

            return null ;
        }



    }


    /**
     * Keeps ticking until isWriting turns false; an interrupt only prints a stack trace, and the
     * loop goes on.
     */
    private void setTimeWritingMilliseconds(){

          new Thread(new Runnable() {
            @Override
            public void run() {

                while (isWriting){

                    try {
                        Thread.sleep(1000);
                        timeWritingMillisecond += 1000;

                    }catch (InterruptedException ex){
                        ex.printStackTrace();
                    }

               }

            }
        }).start();

    }



    /**
     * stopWrite is cleared before the thread starts, so a stopWriting call made after this method
     * returns still ends the copy.
     */
    private void saveVideo(int fileNumber)throws IOException{

        stopWrite = false ;
        new Thread(new Runnable() {
            @Override
            public void run() {

                timeWritingMillisecond = 0 ;
                // isWriting must be true before the timer thread starts, or its loop would exit at
                // once.
                isWriting = true ;
                setTimeWritingMilliseconds();

                InputStream is = null;
                FileOutputStream os = null;

                try {

                    URL url = new URL(urlPath);

                    firstVideoFile.deleteOnExit();



                    is = url.openStream();

                    if (fileNumber == FIRST_FILE){
                        os = new FileOutputStream(firstVideoFile);
                    }else if (fileNumber == SECOND_FILE){
                        os = new FileOutputStream(secondVideoFile);
                    }

                    // Copies 4096-byte chunks, flushing each one, until the stream ends or a stop
                    // is requested.
                    byte[] tempBuffer = new byte[4096];
                    int readByte = is.read(tempBuffer);
                    // the first chunk is always written before the stop flag is checked
                    do {
                        os.write(tempBuffer, 0, readByte);
                        os.flush();
                        readByte = is.read(tempBuffer);
                    } while (readByte!= -1 &&!stopWrite);

                }catch (Exception ex){
                    ex.printStackTrace();
                }finally {

                    // Cleared on every exit path, which also ends the timer thread's loop.
                    isWriting = false ;
                    if (is!=null)

                        try{
                            is.close();
                        }   catch (IOException ex){

                        }

                        if (os != null )
                            try
                            {
                                os.close();
                            } catch(IOException ex) {

                            }
                        }


            }
        }).start();

    }

    public File getFirstVideoFile() {
        return firstVideoFile;
    }

    public void setFirstVideoFile(File firstVideoFile) {
        this.firstVideoFile = firstVideoFile;
    }

    public File getSecondVideoFile() {
        return secondVideoFile;
    }

    public void setSecondVideoFile(File secondVideoFile) {
        this.secondVideoFile = secondVideoFile;
    }

    public File getCurrentFileToRead() {
        return currentFileToRead;
    }

    public void setCurrentFileToRead(File currentFileToRead) {
        this.currentFileToRead = currentFileToRead;
    }

    public boolean isWriting() {
        return isWriting;
    }

    public void setWriting(boolean writting) {
        isWriting = writting;
    }

    public boolean isStopWrite() {
        return stopWrite;
    }

    public void setStopWrite(boolean stopWrite) {
        this.stopWrite = stopWrite;
    }

    public long getTimeWritingMillisecond() {
        return timeWritingMillisecond;
    }

    public void setTimeWritingMillisecond(long timeWritingMillisecond) {
        this.timeWritingMillisecond = timeWritingMillisecond;
    }



}
