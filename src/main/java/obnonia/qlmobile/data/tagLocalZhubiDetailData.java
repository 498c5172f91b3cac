/*
 * Holds a detail response header of request type, record count, first position and package counts,
 * alongside a list of tagLocalDealData records.
 */
package obnonia.qlmobile.data;

import java.util.ArrayList;

public class tagLocalZhubiDetailData {
    public int qqlb; // 请求类型
    public int total; // R 明细条数
    public int first_pos; // R 第一条数据的所在位置
    public int total_package; // 明细的分包总数
    public int total_detailID;

    /**
     * Both constructors create this list empty, so it is non-null right after construction.
     */
    public ArrayList<tagLocalDealData> Datas;

    public tagLocalZhubiDetailData() {
        qqlb = 0;
        total = 0;
        first_pos = 0;
        total_package = 0;
        total_detailID = 0;

        Datas = new ArrayList<tagLocalDealData>();
    }

    /**
     * Copies the five header values in parameter order.
     */
    public tagLocalZhubiDetailData(int m_qqlb, int _total, int _first_pos, int _total_package, int _total_detailID) {
        qqlb = m_qqlb;
        total = _total;
        first_pos = _first_pos;
        total_package = _total_package;
        total_detailID = _total_detailID;

        Datas = new ArrayList<tagLocalDealData>();
    }
}
