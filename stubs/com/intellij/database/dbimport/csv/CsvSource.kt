// Stand-in for the IDE database plugin's CSV import source.
package com.intellij.database.dbimport.csv

import com.intellij.database.dbimport.ReaderTask

class CsvSource(val sizeInBytes: Long) : ReaderTask.Source
