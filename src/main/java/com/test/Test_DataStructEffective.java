/*
 * Times add, remove and edit passes over an ArrayList, a LinkedList and a TreeMap, printing
 * elapsed wall-clock milliseconds for each. main drives one instance whose three fields are
 * filled, then emptied, then edited in that order. Each helper reads the collection's current
 * size, so every phase works on whatever the previous phase left behind. The lists get 10,000
 * integers and the map 100,000 entries.
 */
package com.test;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Test_DataStructEffective {

    /**
     * These collections persist across every phase of main; the list helpers take List so the same
     * code times both list types.
     */
    List<Integer> ArrayListData = new ArrayList<>();
    List<Integer> LinkedListData = new LinkedList<>();
    Map<Integer, String> MapData = new TreeMap<>();

    public static void main(String[] args) {
        Test_DataStructEffective ObjDataStruce = new Test_DataStructEffective();

        System.out.println("-------------Init----------------\n");
        // Each timing brackets one helper call; currentTimeMillis reads the wall clock, so a short
        // pass may print 0ms.
        long time_array_1 = System.currentTimeMillis();
        ObjDataStruce.initListData(ObjDataStruce.ArrayListData);
        long time_array_2 = System.currentTimeMillis();
        System.out.println("-- Array Add Total Time:" + (time_array_2 - time_array_1) + "ms");

        long time_LinkList_1 = System.currentTimeMillis();
        ObjDataStruce.initListData(ObjDataStruce.LinkedListData);
        long time_LinkList_2 = System.currentTimeMillis();
        System.out.println("-- List Add Total Time:" + (time_LinkList_2 - time_LinkList_1) + "ms");

        long time_Map_1 = System.currentTimeMillis();
        ObjDataStruce.initMapData(ObjDataStruce.MapData);
        long time_Map_2 = System.currentTimeMillis();
        System.out.println("-- Map Add Total Time:" + (time_Map_2 - time_Map_1) +
                "ms");


        System.out.println("-------------Remove----------------\n");
        long time_array_3 = System.currentTimeMillis();
        ObjDataStruce.remeoveListData(ObjDataStruce.ArrayListData);
        long time_array_4 = System.currentTimeMillis();
        System.out.println("-- Array Remeove Total Time:" + (time_array_4 - time_array_3) + "ms");

        long time_LinkList_3 = System.currentTimeMillis();
        ObjDataStruce.remeoveListData(ObjDataStruce.LinkedListData);
        long time_LinkList_4 = System.currentTimeMillis();
        System.out.println("-- List Remeove Total Time:" + (time_LinkList_4 - time_LinkList_3) + "ms");

        long time_Map_3 = System.currentTimeMillis();
        ObjDataStruce.remeoveMapData(ObjDataStruce.MapData);
        long time_Map_4 = System.currentTimeMillis();
        System.out.println("-- Map Remeove Total Time:" + (time_Map_4 - time_Map_3) +
                "ms");


        System.out.println("-------------Edit----------------\n");
        long time_array_5 = System.currentTimeMillis();
        ObjDataStruce.editListData(ObjDataStruce.ArrayListData);
        long time_array_6 = System.currentTimeMillis();
        System.out.println("-- Array Edit Total Time:" + (time_array_6 - time_array_5) + "ms");

        long time_LinkList_5 = System.currentTimeMillis();
        ObjDataStruce.editListData(ObjDataStruce.LinkedListData);
        long time_LinkList_6 = System.currentTimeMillis();
        System.out.println("-- List Edit Total Time:" + (time_LinkList_6 - time_LinkList_5) + "ms");

        long time_Map_5 = System.currentTimeMillis();
        ObjDataStruce.editMapData(ObjDataStruce.MapData);
        long time_Map_6 = System.currentTimeMillis();
        System.out.println("-- Map Edit Total Time:" + (time_Map_6 - time_Map_5) +
                "ms");
    }


    public void initListData(List<Integer> list) {
        /**
         * 添加1万个数字
         */

        for (int i = 0; i < 10000; i++) {
            // Appends i, so after the loop the element at index i holds i (0 to 9999).
            list.add(i);
        }
    }

    public void initMapData(Map<Integer, String> map) {
        /**
         *  初始化MAP，添加10万条数据
         */

        for (int i = 0; i < 100000; i++) {
            // Each key maps to its decimal text, e.g. 42 to "42"; TreeMap keeps entries sorted by
            // key.
            map.put(i, "" + i);
        }
    }

    public void remeoveListData(List<Integer> list) {
        /**
         * 移除数据
         */
        for (int i = list.size() - 1; i >= 0; i--) {
            // An int argument selects remove(int index), deleting by position; starting at the
            // last index means ArrayList shifts no elements and LinkedList reaches the node from
            // its tail.
            list.remove(i);
        }
    }

    public void remeoveMapData(Map<Integer, String> map) {
        /**
         * 移除MAP数据
         */
        for (int i = map.size() - 1; i >= 0; i--) {
            map.remove(i);
        }
    }

    public void editListData(List<Integer> list) {
        /**
         * 设置list数据
         */
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Writes values in descending order, e.g. size 3 gives 3, 2, 1; LinkedList.set walks
            // to index i each time, while ArrayList indexes directly.
            list.set(i, size - i);
        }
    }

    public void editMapData(Map<Integer, String> map) {
        /**
         * 编辑MAP
         */
        int size = map.size();
        for (int i = 0; i < size; i++) {
            // put replaces the value of an existing key and adds a missing one; size 2 gives key 0
            // "2" and key 1 "1", and size 0 skips the loop.
            map.put(i, "" + (size - i));
        }
    }
}
