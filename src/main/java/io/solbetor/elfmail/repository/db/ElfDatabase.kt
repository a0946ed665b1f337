package io.solbetor.elfmail.repository.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import io.solbetor.elfmail.repository.dao.ElfDao
import io.solbetor.elfmail.repository.dao.MessageDao
import io.solbetor.elfmail.repository.dao.PurchasedElfDao
import io.solbetor.elfmail.repository.entity.Elf
import io.solbetor.elfmail.repository.entity.Message
import io.solbetor.elfmail.repository.entity.PurchasedElf
import io.solbetor.elfmail.repository.typeconverter.DateTypeConverter
import io.solbetor.elfmail.repository.typeconverter.UriTypeConverter

/**
 * The local elf database, read at start to migrate its elves and messages to Firestore. Version 1
 * covers the three tables.
 */
@Database(entities = [Elf::class, Message::class, PurchasedElf::class], version = 1)
@TypeConverters(DateTypeConverter::class, UriTypeConverter::class)
abstract class ElfDatabase : RoomDatabase() {
        abstract val elfDao: ElfDao
        abstract val elfMessageDao: MessageDao
        abstract val purchasedElfDao: PurchasedElfDao
}
