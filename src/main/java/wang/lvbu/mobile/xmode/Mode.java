/*
 * Sends a file from external storage using XMODEM control bytes. send opens the file under the
 * storage root, sizes a buffer from the CRC flag, passes it to the block sender, then sends
 * end-of-transmission and closes the stream. sendData shows a packet scheme of 19-byte rows driven
 * by reply codes.
 */
package wang.lvbu.mobile.xmode;

import android.os.Environment;

import com.velvelix.library.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Mode {
    /*Xmodem控制符*/
    public final static byte SOH = 1; //128字节
    public final static byte EOT = 4; //表示发送完成
    public final static byte ACK = 6; //表示接收到数据
    public final static byte NAK = 21; //表示接收的数据有错误
    public final static byte CAN = 24; //取消，被发送时，退出和终止；也可能由接收者发送
    public final static byte EOF = 26; //当传输的文件小于指定的大小时，剩余的用EOF补位
    public final static byte STX = 2; //1024字节
    public static final int ARR_NUM = 55;

    private void sendData() {
        byte[][] arrays = new byte[ARR_NUM][19];
        String result = "";
        sendBle(arrays[0]);

        // i always points to the next unsent row, so i - 1 is the last one sent: after arrays[0]
        // goes out, "15" resends arrays[0] while "05" sends arrays[1] and moves i to 2.
        for (int i = 1; i < ARR_NUM; ) {
            if (result.equals("05")) {//05：发送下一条
                sendBle(arrays[i]);
                i++;
            }
            if (result.equals("15")) {//15：重发上一条
                sendBle(arrays[i - 1]);
            }


        }

    }

    private void sendBle(byte[] bytes) {
        L.e("\u5411\u84dd\u7259\u53d1\u900119\u4e2a\u5b57\u8282...");
    }



    public void send(String path, boolean CRCcheck) {
        File rootFile = Environment.getExternalStorageDirectory();
        File file = new File(rootFile, path);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // 1024 matches the block size marked by STX and 128 the one marked by SOH.
            int blockSize = CRCcheck ? 1024 : 128;
            byte[] buffer = new byte[blockSize];
            sendDataBlocks(fis, 1, buffer);
            sendEOT();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void sendDataBlocks(FileInputStream fis, int blockSize, byte[] buffer) {
    }

    private void sendEOT() {
    }

}
