package com.peltera.wqt.service;

/**
 * 文件操作工具；图片压缩处目前只创建实例
 */
public class FileOperateTool {
}
