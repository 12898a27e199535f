package wang.lvbu.mobile.xmode;

/***
 *  CRC的由来
 *      由于实际使用的需要，希望在数据的传送或接受过程中能够发现错误，常常在原始数据的基础啥再人为的加上一些冗余信息――传送特定设计的多余代码
 *      当接收端收到这些代码后，就可以通过一系列的计算来判断数据的是否出错，这就是差错校验
 *  CRC的校验和类型
 *      CRC校验可以检查出：
 *          1、全部的单个错误，全部的双比特以及奇数个错误
 *          2、全部的长度小于或等于CRC校验多项式最高位数的突发错误
 *          3、绝大部分的长度等于CRC校验多项式位数1的突发错误
 */
public interface CRC {
    /**
     * 获取CRC的长度
     */
    public int getCRCLength();



    /**
     * 使用CRC公共方法计算
     */
    public long calcCRC(byte[] data);



}
