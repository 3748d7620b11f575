/*
 * Builds the MD history list by pairing each code's logged event with its next cleared event.
 * Events are replayed oldest first. An open map holds the logged time per code until a clear
 * closes it into an item, and codes still open at the end become active items. Items cleared
 * before the window start are dropped, and the rest are sorted newest logged first.
 */
package mdevents

import app.event.EventRepository
import app.md.MdEventCodeMapper
import malfunction.MdEventItem
import malfunction.MdEventsListUseCase
import time.TimeNowUseCase

class MdEventsListUseCaseFactory {
    companion object {
        fun create(eldEventsRepository: EventRepository, timeUseCase: TimeNowUseCase): MdEventsListUseCase =
            MdEventsListUseCaseImpl(eldEventsRepository, timeUseCase)
    }
}

private class MdEventsListUseCaseImpl(
    private val eldEventsRepository: EventRepository,
    private val timeUseCase: TimeNowUseCase,
) : MdEventsListUseCase {

    override fun list(days: Int): List<MdEventItem> {
        val from = timeUseCase.now().minusDays(days).millis
        val items = mutableListOf<MdEventItem>()
        val open = mutableMapOf<com.ut.eld.md.model.MdEventCode, org.joda.time.DateTime>()
        eldEventsRepository.getAllOfTypes(*MdEventCodeMapper.allTypes())
            .sortedBy { it.time.millis }
            .forEach { event ->
                val code = MdEventCodeMapper.codeOf(event.status) ?: return@forEach
                if (MdEventCodeMapper.isStart(event.status)) {
                    // putIfAbsent keeps the earliest log when two come without a clear between
                    // them; a clear with no open log adds nothing.
                    open.putIfAbsent(code, event.time)
                } else {
                    open.remove(code)?.let { items.add(MdEventItem(code, it, event.time)) }
                }
            }
        open.forEach { (code, loggedAt) -> items.add(MdEventItem(code, loggedAt, null)) }
        return items
            .filter { it.clearedAt == null || it.clearedAt.millis >= from }
            .sortedByDescending { it.loggedAt.millis }
    }
}
