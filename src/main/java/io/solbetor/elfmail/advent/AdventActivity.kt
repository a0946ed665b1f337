/*
 * Builds an advent calendar screen: entries load from a raw JSON resource, day tiles are laid out
 * four per table row, and tiles whose December day has begun become tappable. A tap shows an alert
 * with the day's title and detail, and its play event reads both aloud through the activity's
 * TextToSpeech with a pause between them. onDestroy releases the speech engine and the countdown
 * timer.
 */
package io.solbetor.elfmail.advent

import android.content.Intent
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.google.gson.Gson

import io.solbetor.elfmail.R
import io.solbetor.elfmail.advent.alerts.AdventAlert
import io.solbetor.elfmail.kidzone.KidZoneActivity
import io.solbetor.elfmail.kidzone.countdown.CountDownClockLayout
import io.solbetor.elfmail.utils.AlertDialogGenerator
import io.solbetor.elfmail.utils.StringUtil
import io.solbetor.elfmail.utils.TextToVoiceUtil

import java.util.Calendar

import org.joda.time.format.DateTimeFormat

const val DATE_FORMAT = "dd-MM-yyyy"
/**
 * Inclusive loop bound, so 25 tiles are built, labelled 1st to 25th.
 */
const val DAYS_OF_CHRISTMAS = 24
const val ROW_SIZE = 4

class AdventActivity : AppCompatActivity() {

    /**
     * A tapped tile reads the entry at its zero-based index, so the JSON array needs an entry for
     * each unlocked tile.
     */
    lateinit var adventItems : Advent
    lateinit var textToSpeech: TextToSpeech

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advent)
        setupToolbar()
        bindView()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        textToSpeech.stop()
        textToSpeech.shutdown()
        findViewById<CountDownClockLayout>(R.id.countdownView).cancelTimer()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Opens the kid zone screen rather than finishing this one.
        startActivity(Intent(this, KidZoneActivity::class.java))
        return true
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowTitleEnabled(false)
        }
    }

    private fun bindView() {
        textToSpeech = TextToVoiceUtil.setupTTS(this)
        // Reads the raw resource as text, closing the reader, and maps it with Gson onto Advent's
        // array of title and detail pairs.
        adventItems = Gson().fromJson(resources.openRawResource(R.raw.advent).bufferedReader().use { it.readText() }, Advent::class.java)
    }

    private fun initView() {
        setupTableView()
    }

    private fun setupTableView() {
        val tableLayout = findViewById<TableLayout>(R.id.advent_table)

        var tableRow = setupTableRow()

        // Cycles through the present1..present7 drawables
        var drawableCount = 1
        // Counts 0 to 24. At each multiple of ROW_SIZE the current row is added and a new one
        // begun: count 0 adds the empty first row, and count 4 adds tiles 0 to 3. The row begun at
        // 24 is added after the loop.
        for (count in 0..DAYS_OF_CHRISTMAS) {
            if (count % ROW_SIZE == 0) {
                tableLayout.addView(tableRow)
                tableRow = setupTableRow()
            }
            // Keeps drawables cycling 1 to 7: tile 6 gets present7, tile 7 gets present1.
            if (drawableCount == 8) {
                drawableCount = 1
            }
            val itemView = setupAdventItem(count, drawableCount++)

            tableRow.addView(itemView)
        }
        tableLayout.addView(tableRow)

    }

    private fun setupTableRow(): TableRow {
        val layoutParams = TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, 16, 0, 16)
        val tableRow = TableRow(this)
        tableRow.layoutParams = layoutParams
        return tableRow
    }

    private fun setupAdventItem(count: Int, drawableCounter: Int): View {
        val itemView = LayoutInflater.from(this).inflate(R.layout.advent_item, null)

        val title = itemView.findViewById<TextView>(R.id.advent_day_title)
        title.text = StringUtil.ordinal(count + 1)

        val imageButton = itemView.findViewById<ImageButton>(R.id.advent_imageButton)
        // Resolved by name at run time, so drawables present1 to present7 must exist.
        imageButton.setImageDrawable(ContextCompat.getDrawable(this, resources.getIdentifier("present" + drawableCounter, "drawable", packageName)))
        val dtf = DateTimeFormat.forPattern(DATE_FORMAT)
        // Parses as the start of day count plus one of December this year, so tile 4 gives day 5.
        val dayDT = dtf.parseDateTime("${count + 1}-12-${currentYear()}")

        // Only tiles whose day has begun lose the lock overlay and get a listener; later tiles
        // ignore taps.
        if (dayDT.isBeforeNow) {
            val lockedImageView = itemView.findViewById<ImageView>(R.id.advent_day_locked)
            lockedImageView.visibility = View.GONE

            imageButton.setOnClickListener {
                setupClickAlert(adventItems.advent[count], itemView)
            }

        }
        return itemView
    }

    private fun currentYear(): String {
        val calendar = Calendar.getInstance()
        return calendar[Calendar.YEAR].toString()
    }

    private fun setupClickAlert(item: AdventItem, view: View) {
        val notice = AdventAlert(this)

        notice.findViewById<TextView>(R.id.titleTextView).text = item.title
        notice.findViewById<TextView>(R.id.subheadTextView).text = item.detail
        // The text is read back from the alert's views, then spoken with a 1250 ms pause between
        // title and detail.
        notice.mPlaySubject.subscribe {
            val title = notice.findViewById<TextView>(R.id.titleTextView).text as String
            val subhead = notice.findViewById<TextView>(R.id.subheadTextView).text as String
            readTextWithDelay(title, 1250, subhead)
        }
        AlertDialogGenerator.show(this, notice)


    }

    fun readTextWithDelay(text: String, delay: Long, secondText:String) {
        val map = hashMapOf<String, String>()
        map[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = "messageID"
        // QUEUE_FLUSH cuts off any speech in progress, so each play restarts the sequence; the
        // silence and the detail queue behind it.
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, map)
        textToSpeech.playSilence(delay,TextToSpeech.QUEUE_ADD, null)
        textToSpeech.speak(secondText, TextToSpeech.QUEUE_ADD, map)
    }
}
