/*
 * Implements ElfRepository over ElfDatabase by wrapping each DAO call in an Observable or Single
 * whose body runs only when subscribed, on the injected ioScheduler. Reads emit the DAO result.
 * Writes do the DAO work and then emit null as a done signal, since null is the only value a Void
 * stream can carry. The DAOs used are elfDao, purchasedElfDao and elfMessageDao, and
 * deleteAllTables is the one method that touches all three.
 */
package io.solbetor.elfmail.repository

import io.solbetor.common.rx.tuples.RxPair
import io.solbetor.elfmail.repository.db.ElfDatabase
import io.solbetor.elfmail.repository.entity.Elf
import io.solbetor.elfmail.repository.entity.Message
import io.solbetor.elfmail.repository.entity.PurchasedElf
import rx.Observable
import rx.Scheduler
import rx.Single

class ElfRepositoryImpl(private val elfDatabase: ElfDatabase, private val ioScheduler: Scheduler) : ElfRepository {

    /**
     * cache() makes the returned Observable run countElves once, and later subscribers to that
     * same instance receive the stored count. Each new getElfCount call builds a fresh query.
     */
    override fun getElfCount(): Observable<Int> = Observable
            .create<Int> { it.onNext(elfDatabase.elfDao.countElves()) }
            .subscribeOn(ioScheduler)
            .cache()

    override fun getElves(): Single<List<Elf>> = Single
            .create<List<Elf>> { it.onSuccess(elfDatabase.elfDao.all) }
            .subscribeOn(ioScheduler)

    override fun getFirstElf() = Observable
            .create<Elf> { it.onNext(elfDatabase.elfDao.first) }
            .subscribeOn(ioScheduler)

    override fun getAllPurchasedElves() = Observable
            .create<List<PurchasedElf>> { it.onNext(elfDatabase.purchasedElfDao.all) }
            .subscribeOn(ioScheduler)


    override fun createElf(elfName: String, kidName: String, elfNumberElfPortrait: RxPair<Int, Int>): Observable<Void> {
        return Observable.create<Void> {
            // The pair's first value becomes the elf's third constructor argument and its second
            // value the fourth, after elfName and kidName.
            val elf = Elf(elfName, kidName, elfNumberElfPortrait.first, elfNumberElfPortrait.second)
            elfDatabase.elfDao.insert(elf)
            it.onNext(null)
        }.subscribeOn(ioScheduler)
    }

    override fun updateElf(elf: Elf) = Observable
            .create<Void> {
                elfDatabase.elfDao.update(elf)
                it.onNext(null)
            }
            .subscribeOn(ioScheduler)

    override fun deleteElf(elf: Elf) = Observable
            .create<Void> {
                elfDatabase.elfDao.delete(elf)
                it.onNext(null)
            }
            .subscribeOn(ioScheduler)

    override fun findElf(elfId: Int) = Observable
            .create<Elf> {
        it.onNext(elfDatabase.elfDao.findById(elfId))
    }.subscribeOn(ioScheduler)

    override fun getAllMessagesByElfId(elfId: Int) = Single
            .create<List<Message>> {
        it.onSuccess(elfDatabase.elfMessageDao.findMessagesById(elfId))
    }.subscribeOn(ioScheduler)

    override fun saveMessage(message: Message) = Observable
            .create<Void> {
                elfDatabase.elfMessageDao.insert(message)
                it.onNext(null)
            }
            .subscribeOn(ioScheduler)

    override fun deleteMessage(message: Message) = Observable
            .create<Void> {
                elfDatabase.elfMessageDao.delete(message)
                it.onNext(null)
            }
            .subscribeOn(ioScheduler)

    override fun createPurchasedElf(vararg elfNumbers: Int) = Observable
            .create<Void> {
                // Each number becomes one PurchasedElf and is inserted in argument order with a
                // separate insert call. An empty vararg inserts nothing but still emits the done
                // signal.
                elfNumbers.map { PurchasedElf(it) }
                        .forEach { elfDatabase.purchasedElfDao.insert(it) }
                it.onNext(null)
            }
            .subscribeOn(ioScheduler)

    override fun createPurchasedElf(elfNumberList: List<Int>) = Observable
            .create<Void> {
                // Follows the same steps as the vararg overload, for callers that hold a List.
                elfNumberList.map { PurchasedElf(it) }
                        .forEach { elfDatabase.purchasedElfDao.insert(it) }
                it.onNext(null)
            }
            .subscribeOn(ioScheduler)

    override fun deleteAllTables() = Observable
            .create<Void> {
                // Elves, purchases and messages are cleared in this order, and null is emitted
                // only after all three deletes return.
                elfDatabase.elfDao.deleteAllElves()
                elfDatabase.purchasedElfDao.deleteAllPurchases()
                elfDatabase.elfMessageDao.deleteAllMessages()
                it.onNext(null)
            }
            .subscribeOn(ioScheduler)

}
