/*
 * Declares the elf data operations as RxJava streams. Reads return the elf count, the elves, the
 * purchases or the messages. Writes return Observable<Void>, which signals that an insert, update
 * or delete has finished.
 */
package io.solbetor.elfmail.repository

import io.solbetor.common.rx.tuples.RxPair
import io.solbetor.elfmail.repository.entity.Elf
import io.solbetor.elfmail.repository.entity.Message
import io.solbetor.elfmail.repository.entity.PurchasedElf
import rx.Observable
import rx.Single

interface ElfRepository {

    fun getElfCount(): Observable<Int>

    fun getElves(): Single<List<Elf>>

    fun getFirstElf(): Observable<Elf>

    fun getAllPurchasedElves(): Observable<List<PurchasedElf>>

    fun createElf(elfName: String, kidName: String, elfNumberElfPortrait: RxPair<Int, Int>): Observable<Void>

    fun updateElf(elf: Elf): Observable<Void>

    fun deleteElf(elf: Elf): Observable<Void>

    fun findElf(elfId: Int): Observable<Elf>

    fun getAllMessagesByElfId(elfId: Int): Single<List<Message>>

    fun saveMessage(message: Message): Observable<Void>

    fun deleteMessage(message: Message): Observable<Void>

    /**
     * The vararg and list overloads take the same elf numbers and record one purchase per number.
     */
    fun createPurchasedElf(vararg elfNumber: Int): Observable<Void>

    fun createPurchasedElf(elfNumberList: List<Int>): Observable<Void>

    fun deleteAllTables(): Observable<Void>
}
