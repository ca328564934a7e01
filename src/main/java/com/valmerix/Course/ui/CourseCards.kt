/*
 * Builds the Compose cards for a course screen: ContentItemCard renders one content entry with a
 * thumbnail and a status line, CourseSubItemCard renders a fixed-width sub-item card in one of
 * three layouts, and CourseDateItem renders one course row with a completion marker and progress
 * text. Before its card, CourseDateItem may emit a CourseSummary date header, and it records each
 * header it draws in the caller's datesDisplayed list. Because that list is written during
 * composition, the order in which items compose and how long the list lives decide which row
 * carries each header. PlaceholderCard and RetryCard cover the loading and retry states, and
 * formatIndex builds the padded number shown on course rows. Every tappable card reports back
 * through the CallbackSub it receives, and all cards share the file-level font families and size
 * constants.
 */
package com.valmerix.Course.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.material3.Divider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.valmerix.Course.callbacks.CallbackSub
import com.valmerix.class6.R
import com.valmerix.datamodels.Course
import com.valmerix.datamodels.CourseContent
import com.valmerix.datamodels.CourseSubItem
import com.valmerix.util.hasDateEnded
import com.valmerix.util.hasDateStarted
import org.apache.http.util.TextUtils
import java.util.ArrayList
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Font families shared by the cards. Each wraps a single Lato resource, and the weight given here
 * only labels that file.
 */
private val regularFont = FontFamily(Font(R.font.lato_regular, FontWeight.Normal))
private val italicFont = FontFamily(Font(R.font.lato_regular, FontWeight.Medium))
private val boldFont = FontFamily(Font(R.font.lato_bold, FontWeight.Normal))
private val blackFont = FontFamily(Font(R.font.lato_black, FontWeight.Normal))
/**
 * These are plain Doubles and Ints, turned into units at each use site. textSize 13.5 becomes
 * 13.5.sp in the course status lines, and titleSize 18.5 becomes 18.5.sp for card titles.
 */
private val textSize = 13.5
private val titleSize = 18.5
/**
 * Height in dp of every thin vertical separator drawn between status segments.
 */
private val dividerHeight = 11
private val spacing = 15

/**
 * Renders one content row from its fields: a 60dp thumbnail, a title of at most two lines, and a
 * status line. The status line is a type label followed by optional segments for question count,
 * duration, a lock/unlock marker and an attempted/viewed marker. A tap anywhere on the card calls
 * clickCallbackSub with index. isLocked and the parsed price decide whether the lock segment or
 * the attempted/viewed segment can appear.
 */
@Composable
fun ContentItemCard(
    item: CourseContent,
    index: Int,
    isLocked: Boolean,
    clickCallbackSub: CallbackSub
) {
    // The Surface supplies the 8dp rounded shape, the card colour and the 3dp shadow. Its padding
    // sits outside the card, which leaves 10dp between stacked cards.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 2.dp, end = 2.dp, bottom = 10.dp),
        shape = RoundedCornerShape(8.dp),
        color = colorResource(id = R.color.course_card),
        shadowElevation = 3.dp
    ) {
        // The clickable Box wraps the whole row so the ripple covers the full card. The
        // interaction source is remembered so it survives recompositions instead of being
        // recreated on each one.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = rememberRipple(bounded = true, color = Color.Gray),
                    onClick = { clickCallbackSub.invoke(index) }
                )
        ) {
            // The Row repeats the card colour with 7dp corners, one less than the Surface's 8dp,
            // so its background stays inside the rounded outline.
            Row(
                modifier = Modifier
                    .background(colorResource(R.color.course_card), RoundedCornerShape(7.dp))
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .padding(start = 8.dp, top = 6.dp, end = 6.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Thumbnail: own image, else the YouTube preview of the video
                val imageUrl = if (TextUtils.isEmpty(item.imageUrl)) {
                    // The video preview URL is built only when the item has no image of its own.
                    // If both fields are empty, the empty string is passed to the image loader
                    // unchanged.
                    if (TextUtils.isEmpty(item.videoId)) "" else "https://img.youtube.com/vi/" + item.videoId + "/0.jpg"
                } else {
                    item.imageUrl
                }
                // A fixed 60dp slot keeps every title starting at the same x position, whatever
                // the image's real size.
                Box(
                    modifier = Modifier.size(60.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Type 2 items always show the fixed test drawable and never load imageUrl.
                    if (item.type == 2) {
                        Image(
                            painter = painterResource(R.drawable.ic_recom_tests),
                            contentDescription = "content icon",
                            modifier = Modifier.size(45.dp)
                        )
                    } else {
                        // While the URL loads, and as the crossfade source, the placeholder from
                        // getContentImage(contentType) is shown. Crop fills the rounded clip,
                        // trimming any overflow.
                        AsyncImage(
                            model = ImageRequest.Builder(LocalContext.current)
                                .data(imageUrl)
                                .placeholder(getContentImage(item.contentType))
                                .crossfade(true)
                                .build(),
                            contentDescription = "content icon",
                            modifier = Modifier
                                .clip(RoundedCornerShape(5.dp))
                                .fillMaxWidth(),
                            contentScale = ContentScale.Crop
                        )
                    }
                }
                // A Spacer with only padding takes padding on both sides, so this leaves a gap of
                // about 20dp, not 10dp.
                Spacer(modifier = Modifier.padding(10.dp))
                // The text column and the arrow are both weighted (1f and 0.1f). Together they
                // split the width left after the thumbnail and spacer, with the column taking
                // about 10/11 of it.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(top = 8.dp, end = 2.dp, bottom = 8.dp)
                ) {
                    // A null title shows the literal word "title".
                    val title = item.title ?: "title"
                    Text(
                        text = title,
                        modifier = Modifier
                            .wrapContentWidth()
                            .wrapContentHeight(),
                        color = colorResource(R.color.almost_black),
                        fontSize = titleSize.sp,
                        fontFamily = boldFont,
                        letterSpacing = 0.01.sp,
                        lineHeight = 27.sp,
                        maxLines = 2
                    )
                    // Status line: the type label comes first, then each optional segment is drawn
                    // with its own leading 1dp separator.
                    Row(
                        modifier = Modifier
                            .padding(top = 6.dp)
                            .wrapContentWidth()
                            .wrapContentHeight(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // "Doc" stays as the label for type 1 items whose contentType is neither
                        // c, f nor v, and for any type other than 1, 2 or 3.
                        var courseDetailsText = "Doc"
                        when (item.type) {
                            1 -> {
                                // Lowercasing with Locale.ROOT makes "C" and "c" match on any
                                // device locale. Both "c" and "v" map to "Video".
                                val contentType = item.contentType.lowercase(Locale.ROOT)
                                when (contentType) {
                                    "c" -> courseDetailsText = "Video"
                                    "f" -> courseDetailsText = "Flashcard"
                                    "v" -> courseDetailsText = "Video"
                                }
                            }
                            2 -> {
                                // A non-empty scheduledDate wins over the attempted state. A
                                // scheduled mock test reads "Mock Test", and any other scheduled
                                // test reads "Scheduled for " plus the formatted date, even after
                                // it has been attempted.
                                courseDetailsText = if (!TextUtils.isEmpty(item.scheduledDate)) {
                                    if (item.isMockTest) "Mock Test" else "Scheduled for " + formatScheduleDate(item.scheduledDate)
                                } else if (item.isAttempted) {
                                    stringResource(R.string.result)
                                } else {
                                    stringResource(R.string.test)
                                }
                            }
                            // Type 3 gets the localized dynamic-test label.
                            3 -> courseDetailsText = stringResource(R.string.dynamic_test)
                        }
                        Text(
                            text = courseDetailsText,
                            modifier = Modifier
                                .wrapContentWidth()
                                .wrapContentHeight(),
                            color = colorResource(R.color.gray_text2),
                            fontSize = 13.sp,
                            fontFamily = regularFont
                        )

                        // The question count is shown only when it is neither null nor the literal
                        // text "null", and the item is unscheduled and unattempted. For example,
                        // "25" renders as a separator followed by "25 ques".
                        val questionCount = item.questionCount
                        if (questionCount != null && questionCount != "null" && TextUtils.isEmpty(item.scheduledDate) && !item.isAttempted) {
                            Box(modifier = Modifier.padding(7.dp)) {
                                Divider(
                                    modifier = Modifier
                                        .width(1.dp)
                                        .height(dividerHeight.dp),
                                    color = colorResource(R.color.gray_text2)
                                )
                            }
                            Text(
                                text = String.format("%s ques", item.questionCount),
                                modifier = Modifier
                                    .wrapContentWidth()
                                    .wrapContentHeight(),
                                color = colorResource(R.color.gray_text2),
                                fontSize = 13.sp,
                                fontFamily = regularFont
                            )
                        }
                        // Duration uses the same unscheduled-and-unattempted test but does not
                        // depend on questionCount. It shows whatever string getContentDuration
                        // returns for the item.
                        if (!item.isAttempted && TextUtils.isEmpty(item.scheduledDate)) {
                            Box(modifier = Modifier.padding(7.dp)) {
                                Divider(
                                    modifier = Modifier
                                        .width(1.dp)
                                        .height(dividerHeight.dp),
                                    color = colorResource(R.color.gray_text2)
                                )
                            }
                            Text(
                                text = getContentDuration(item),
                                modifier = Modifier
                                    .wrapContentWidth()
                                    .wrapContentHeight(),
                                color = colorResource(R.color.gray_text2),
                                fontSize = 13.sp,
                                fontFamily = regularFont
                            )
                        }

                        // price is a String parsed on every composition. A non-numeric value such
                        // as "" makes parseInt throw NumberFormatException. The lock segment
                        // appears only for a price above zero while isLocked is false.
                        if (Integer.parseInt(item.price) > 0 && !isLocked) {
                            Box(modifier = Modifier.padding(7.dp)) {
                                Divider(
                                    modifier = Modifier
                                        .width(1.dp)
                                        .height(dividerHeight.dp),
                                    color = colorResource(R.color.gray_text2)
                                )
                            }
                            Image(
                                painter = painterResource(R.drawable.ic_lock),
                                contentDescription = "lock"
                            )
                            stringResource(R.string.test)
                            // The Unlock text is skipped when the label equals the localized test
                            // string. That happens for type 2 items that are neither scheduled nor
                            // attempted, so those get only the lock icon.
                            if (courseDetailsText != stringResource(R.string.test)) {
                                Text(
                                    text = stringResource(R.string.unlock),
                                    modifier = Modifier
                                        .wrapContentWidth()
                                        .padding(start = 2.dp)
                                        .wrapContentHeight(),
                                    color = colorResource(R.color.golden_light),
                                    fontSize = 13.sp,
                                    fontFamily = regularFont
                                )
                            }
                        }
                        // The explanation flag "1" qualifies on its own. Otherwise the item must
                        // be attempted, unscheduled, and have a questionCount other than "0"; a
                        // null count is treated as "0" and does not qualify.
                        if (item.allowExplanationView() == "1" ||
                            (item.isAttempted && TextUtils.isEmpty(item.scheduledDate) && (item.questionCount ?: "0") != "0")
                        ) {
                            // This price/lock test is the exact opposite of the one guarding the
                            // lock segment, so a card never shows both the lock marker and the
                            // attempted/viewed marker.
                            if (Integer.parseInt(item.price) == 0 || isLocked) {
                                Box(modifier = Modifier.padding(7.dp)) {
                                    Divider(
                                        modifier = Modifier
                                            .width(1.dp)
                                            .height(dividerHeight.dp),
                                        color = colorResource(R.color.gray_text2)
                                    )
                                }
                                // For items that qualify above, attempted items read Attempted and
                                // all others read Viewed.
                                Text(
                                    text = if (item.isAttempted) {
                                        stringResource(R.string.attempted)
                                    } else {
                                        stringResource(R.string.viewed)
                                    },
                                    modifier = Modifier
                                        .wrapContentWidth()
                                        .wrapContentHeight(),
                                    color = colorResource(R.color.attemoted_clr),
                                    fontSize = 13.sp,
                                    fontFamily = regularFont
                                )
                            }
                        }
                    }
                }
                // The arrow takes the 0.1f weighted share of the row and is drawn against its end
                // edge.
                Image(
                    painter = painterResource(R.drawable.ic_arrow_next_grey),
                    contentDescription = "arrow",
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.1f)
                        .padding(end = 8.dp),
                    alignment = Alignment.CenterEnd
                )
            }
        }
    }
}

/**
 * Renders a 292dp-wide sub-item card whose layout depends on itemType. "PRACTICE" gives a title, a
 * question count and a Continue label; "Chapter" gives a title, a completed percentage and a View
 * Chapter label; anything else gives an image, a title and an arrow. A tap anywhere calls
 * clickCallbackSub with index. A 12dp-padded Spacer follows the card in the caller's layout.
 */
@Composable
fun CourseSubItemCard(item: CourseSubItem, index: Int, clickCallbackSub: CallbackSub) {
    // The border is applied after padding and width, so it outlines the 292dp card inside the
    // padded area, not the outer margin.
    Surface(
        modifier = Modifier
            .fillMaxHeight()
            .padding(start = 4.dp, top = 5.dp, end = 0.5.dp, bottom = 5.dp)
            .width(292.dp)
            .border(1.dp, colorResource(R.color.rect_stroke_color), RoundedCornerShape(8.dp)),
        color = colorResource(id = R.color.course_card)
    ) {
        // The inner Box repeats the 292dp width so the clickable area and ripple match the
        // bordered card.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(292.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = rememberRipple(bounded = true, color = Color.Gray),
                    onClick = { clickCallbackSub.invoke(index) }
                )
        ) {
            // The match is exact and case-sensitive, so "practice" or "chapter" in another case
            // falls through to the image layout.
            if (item.itemType.equals("PRACTICE")) {
                Row(
                    modifier = Modifier
                        .background(colorResource(R.color.course_card), RoundedCornerShape(4.dp))
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(start = 9.dp, top = 7.dp, end = 9.dp, bottom = 7.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The 0.7f and 0.3f weights give the text column 70% of the row and the
                    // Continue label 30%.
                    Column(
                        modifier = Modifier
                            .height(67.dp)
                            .weight(0.7f),
                        verticalArrangement = Arrangement.Center
                    ) {
                        Text(
                            text = item.title ?: "title",
                            modifier = Modifier
                                .wrapContentWidth()
                                .padding(top = 5.dp, end = 4.dp, bottom = 5.dp)
                                .wrapContentHeight(),
                            color = colorResource(R.color.almost_black),
                            fontSize = 15.sp,
                            fontFamily = boldFont,
                            letterSpacing = 0.2.sp,
                            maxLines = 1
                        )
                        // The count is interpolated with a trailing plus, so questions 50 renders
                        // as "50+ practice questions".
                        Text(
                            text = "${item.questions}+ practice questions",
                            modifier = Modifier
                                .wrapContentWidth()
                                .wrapContentHeight()
                                .padding(end = 4.dp),
                            color = colorResource(R.color.gray_text2),
                            fontSize = 13.sp,
                            fontFamily = regularFont
                        )
                    }
                    // "Continue" is a styled Text with no click handler of its own, so a tap on it
                    // reaches the enclosing Box's clickable. RoundedCornerShape(13) is an Int,
                    // which makes the corners 13% of the label's smaller side.
                    Text(
                        text = "Continue",
                        modifier = Modifier
                            .wrapContentHeight()
                            .fillMaxWidth()
                            .weight(0.3f)
                            .background(colorResource(R.color.blue_white), RoundedCornerShape(13))
                            .padding(start = 4.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
                        color = colorResource(R.color.white_black),
                        fontSize = 12.sp,
                        fontFamily = boldFont,
                        letterSpacing = 0.2.sp,
                        textAlign = TextAlign.Center,
                        maxLines = 2
                    )
                }
            } else if (item.itemType.equals("Chapter")) {
                // The chapter layout splits the row 60/40 between the text column and the View
                // Chapter label.
                Row(
                    modifier = Modifier
                        .background(colorResource(R.color.course_card), RoundedCornerShape(4.dp))
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(start = 9.dp, top = 7.dp, end = 9.dp, bottom = 7.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        modifier = Modifier
                            .height(65.dp)
                            .weight(0.6f),
                        verticalArrangement = Arrangement.Center
                    ) {
                        // The title is limited to one line and ends in an ellipsis, because the
                        // column has a fixed 65dp height.
                        Text(
                            text = item.title ?: "title",
                            modifier = Modifier
                                .wrapContentWidth()
                                .padding(top = 0.dp, end = 4.dp, bottom = 5.dp)
                                .wrapContentHeight(),
                            color = colorResource(R.color.almost_black),
                            fontSize = 15.sp,
                            fontFamily = boldFont,
                            letterSpacing = 0.2.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        Spacer(modifier = Modifier.height(1.dp))
                        Row(
                            modifier = Modifier
                                .wrapContentWidth()
                                .wrapContentHeight()
                                .padding(end = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // completedPercentage is printed unchanged before "% Completed", so 40
                            // renders as "40% Completed".
                            Text(
                                text = "${item.completedPercentage}% Completed",
                                color = colorResource(R.color.percentage_blue),
                                fontSize = 12.sp,
                                fontFamily = regularFont
                            )
                        }
                    }
                    // Only a thin outline marks this label as a button. Like Continue, it relies
                    // on the Box's clickable.
                    Text(
                        text = "View Chapter",
                        modifier = Modifier
                            .wrapContentHeight()
                            .weight(0.4f)
                            .border(1.dp, Color(0xFFDADADA), RoundedCornerShape(4.dp))
                            .padding(start = 4.dp, top = 6.dp, end = 4.dp, bottom = 6.dp),
                        color = colorResource(R.color.colorAccent),
                        fontSize = 12.sp,
                        fontFamily = boldFont,
                        letterSpacing = 0.2.sp,
                        textAlign = TextAlign.Center,
                        maxLines = 2
                    )
                }
            } else {
                // Fallback layout for every itemType other than "PRACTICE" and "Chapter".
                Row(
                    modifier = Modifier
                        .background(colorResource(R.color.course_card), RoundedCornerShape(4.dp))
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .padding(start = 9.dp, top = 6.dp, end = 9.dp, bottom = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier.size(67.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Here the placeholder is chosen from itemType rather than a content type.
                        // Fit keeps the whole image visible inside the 67dp square.
                        AsyncImage(
                            model = ImageRequest.Builder(LocalContext.current)
                                .data(item.imageUrl)
                                .placeholder(getContentImage(item.itemType))
                                .crossfade(true)
                                .build(),
                            contentDescription = "content icon",
                            modifier = Modifier
                                .clip(RoundedCornerShape(6.dp))
                                .fillMaxWidth(),
                            contentScale = ContentScale.Fit
                        )
                    }
                    // The padding-only Spacer leaves about 16dp between image and title.
                    Spacer(modifier = Modifier.padding(8.dp))
                    // The title's 1.2f and the arrow's 0.3f weights give the title 80% (1.2 of
                    // 1.5) of the width left after the image and spacer.
                    Text(
                        text = item.title ?: "title",
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1.2f)
                            .padding(top = 5.dp, end = 4.dp, bottom = 5.dp)
                            .wrapContentHeight(),
                        color = colorResource(R.color.almost_black),
                        fontSize = 15.sp,
                        fontFamily = boldFont,
                        letterSpacing = 0.2.sp,
                        maxLines = 2
                    )
                    Image(
                        painter = painterResource(R.drawable.ic_arrow_next_grey),
                        contentDescription = "arrow",
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(0.3f)
                            .padding(end = 6.dp),
                        alignment = Alignment.CenterEnd
                    )
                }
            }
        }
    }
    // This Spacer sits outside the Surface, so the caller's layout receives it as a separate
    // child. In a Row it adds roughly 24dp between cards.
    Spacer(modifier = Modifier.padding(12.dp))
}

/**
 * Draws a centred section header: one weighted divider, the label, then another weighted divider.
 * Equal 1f weights keep the label in the middle whatever its length.
 */
@Composable
fun CourseSummary(item: Course) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Divider(
            modifier = Modifier
                .weight(1f)
                .height(1.dp),
            color = colorResource(R.color.seven_day_seprator)
        )
        // An empty displayStartDate gives "Additional Resources". Otherwise the label is "start -
        // end" from the display dates. Leading and trailing spaces widen the gap beyond the 8dp
        // padding.
        if (item.displayStartDate == "")
            Text(text = "   Additional Resources   ", modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp), color = colorResource(R.color.default_textview), fontSize = textSize.sp, fontFamily = regularFont, letterSpacing = 0.sp)
        else
            Text(text = "   ${item.displayStartDate} - ${item.displayEndDate}   ", modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp), color = colorResource(R.color.default_textview), fontSize = textSize.sp, fontFamily = regularFont, letterSpacing = 0.sp)
        Divider(
            modifier = Modifier
                .weight(1f)
                .height(1.dp),
            color = colorResource(R.color.seven_day_seprator)
        )
    }
}

/**
 * Renders one course row. It may first emit a date header, then draws a card with a green tick or
 * a padded index, the trimmed title, a status line built from counts, progress and score, and an
 * optional coloured bar on the start edge. A tap calls mClickCallback with index, item and
 * isDateEnded. isDateEnded gates the headers, the 80% colour thresholds, the expiry check and the
 * edge bars.
 */
@Composable
fun CourseDateItem(item : Course, index : Int, mClickCallback: CallbackSub, datesDisplayed : ArrayList<String>,isDateEnded:Boolean){

    // Show the date header once per date range
    if (item.startDate != "" && isDateEnded && !datesDisplayed.contains(item.startDate + item.endDate)) {
        // The header key is startDate and endDate joined with no separator, so every item sharing
        // both dates maps to one key.
        CourseSummary(item = item)
        // Recording the key after drawing is what limits the header to the first item of each
        // range that composes with this list. Headers appear only when isDateEnded is true.
        datesDisplayed.add(item.startDate + item.endDate)
    } else if (item.startDate == "" && isDateEnded && !datesDisplayed.contains("AppendedCourses")) {
        CourseSummary(item = item)
        datesDisplayed.add("AppendedCourses")
    }

    // The Surface draws the rounded, shadowed card. Its bottom padding spaces consecutive course
    // rows 8dp apart.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(bottom = 8.dp),
        shape = RoundedCornerShape(8.dp),
        color = colorResource(id = R.color.white_black),
        shadowElevation = 2.4.dp
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The clickable is on the Row, not the Box, so the edge bar drawn later above it in
            // the Box is not part of the ripple target.
            Row(
                modifier = Modifier
                    .background(colorResource(R.color.course_card), RoundedCornerShape(7.dp))
                    .fillMaxSize()
                    .wrapContentHeight()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = rememberRipple(bounded = true, color = Color.Gray),
                        onClick = { mClickCallback.invoke(index, item, isDateEnded) }
                    ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Progress colour has three cases. Started, ended-range items turn green at 80% or
                // more: 85 is green and 75 is gray. Other ended-range items are always gray. Open
                // items are blue below 100 and green at 100. It is a var because the expiry branch
                // below can force it to gray.
                var progressColor = if (isDateEnded && hasDateStarted(item.startDate) && item.startDate != "") {
                    colorResource(if (item.percentage < 80f) R.color.gray_text2 else R.color.green_text_percentage)
                } else if (isDateEnded) {
                    colorResource(R.color.gray_text2)
                } else {
                    colorResource(if (item.percentage < 100f) R.color.percentage_blue else R.color.green_text_percentage)
                }
                // Count colour follows the same 80% rule as progress for started, ended-range
                // items and is gray everywhere else. It is also overridden on expiry.
                var countColor = if (isDateEnded && hasDateStarted(item.startDate) && item.startDate != "") {
                    colorResource(if (item.percentage < 80f) R.color.gray_text2 else R.color.green_text_percentage)
                } else {
                    colorResource(R.color.gray_text2)
                }
                // Score colour turns green at an attemptedScore of 80 or more, but only when
                // isDateEnded is true.
                val scoreColor = if (isDateEnded) {
                    colorResource(if (item.attemptedScore < 80f) R.color.gray_text2 else R.color.green_text_percentage)
                } else {
                    colorResource(R.color.gray_text2)
                }

                // isExpired can become true only in the non-completed branch, so completed or
                // marked courses are never expired. The status texts further down read it, and
                // they compose after it is set.
                var isExpired = false
                // The tick needs percentage exactly 100f or the completed mark. A value such as
                // 99.7 shows the index instead, even though later checks round it to 100.
                if (item.percentage == 100f || item.isMarkedCompleted) {
                    Image(
                        painter = painterResource(R.drawable.green_tick),
                        contentDescription = "complete",
                        modifier = Modifier
                            .padding(start = 18.dp, top = 7.dp, end = 20.dp, bottom = 7.dp)
                            .wrapContentHeight()
                            .wrapContentWidth()
                    )
                } else {
                    // Expiry needs isDateEnded, a non-empty endDate and hasDateEnded(endDate) all
                    // true. It then grays both progress and count colours and turns the index red.
                    if (isDateEnded && hasDateEnded(item.endDate) && item.endDate != "") {
                        progressColor = colorResource(R.color.gray_text2)
                        countColor = colorResource(R.color.gray_text2)
                        isExpired = true
                    }
                    // formatIndex turns the 0-based index into a padded label, so index 0 shows
                    // "01.".
                    Text(
                        text = formatIndex(index),
                        modifier = Modifier
                            .padding(start = 18.dp, top = 7.dp, end = 15.dp, bottom = 7.dp)
                            .wrapContentHeight()
                            .wrapContentWidth(),
                        color = if (isExpired) colorResource(R.color.red_timer_bg) else Color.Black,
                        fontSize = 24.sp,
                        fontFamily = regularFont
                    )
                }

                // The middle column takes weight 1f against the arrow's 0.1f, about 10/11 of the
                // width left after the marker.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(top = 17.dp, end = 5.dp, bottom = 17.dp)
                ) {
                    Text(
                        text = item.title.trim(),
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight(),
                        color = colorResource(R.color.almost_black),
                        fontSize = titleSize.sp,
                        fontFamily = boldFont,
                        lineHeight = 27.sp,
                        style = TextStyle(letterSpacing = 0.sp)
                    )
                    Row(
                        modifier = Modifier
                            .padding(top = 6.dp)
                            .wrapContentWidth()
                            .wrapContentHeight(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        val percentageColor = colorResource(if (item.percentage < 100f) R.color.percentage_blue else R.color.green_text_percentage)
                        val attemptedScoreColor = colorResource(if (item.attemptedScore < 100f) R.color.grey_text2 else R.color.green_text_percentage)

                        // The count segments appear only while the rounded percentage is below 100
                        // and the course is not marked. 99.4 rounds to 99 and shows them; 99.5
                        // rounds to 100 and skips them.
                        if (item.percentage.roundToInt() < 100 && !item.isMarkedCompleted) {
                            // At 1% or more the line shows progress counts. Below 1%, including 0,
                            // it lists the content breakdown instead.
                            if (item.percentage >= 1f) {
                                // When there are no completed or subtopic counts but some content,
                                // progress is derived from the percentage. total is
                                // docs+videos+tests and done is percentage/100 × total, truncated:
                                // 40% of 7 is 2.8, shown as "2/7 Done".
                                if (item.completedCount == 0 && item.subtopicCount == 0 &&
                                    (item.videoCount != 0 || item.testCount != 0 || item.docCount != 0)
                                ) {
                                    val total = item.docCount + item.videoCount + item.testCount
                                    // A percentage above 0 but below 100 times the item count can
                                    // truncate to 0. For example, 10% of 5 gives 0.5, shown as
                                    // "0/5 Done".
                                    val done = item.percentage / 100f * total
                                    Text(
                                        text = if (isExpired) "Pending" else "${done.toInt()}/$total Done",
                                        modifier = Modifier
                                            .wrapContentWidth()
                                            .wrapContentHeight(),
                                        color = countColor,
                                        fontSize = textSize.sp,
                                        fontFamily = regularFont,
                                        letterSpacing = 0.sp
                                    )
                                } else if (item.subtopicCount == 0 && item.completedCount > 0) {
                                    Text(
                                        text = if (isExpired) "Pending" else "${item.completedCount}/${item.totalCount} Done",
                                        modifier = Modifier
                                            .wrapContentWidth()
                                            .wrapContentHeight(),
                                        color = countColor,
                                        fontSize = textSize.sp,
                                        fontFamily = regularFont,
                                        letterSpacing = 0.sp
                                    )
                                }
                            } else {
                                // The video segment picks the singular string for exactly one
                                // video. Its trailing separator is drawn only if a doc or test
                                // segment follows, not when only subtopics follow.
                                if (item.videoCount > 0) {
                                    val videoLabel = stringResource(if (item.videoCount == 1) R.string.video else R.string.videos)
                                    Text(
                                        text = "${item.videoCount} $videoLabel",
                                        modifier = Modifier
                                            .wrapContentWidth()
                                            .wrapContentHeight(),
                                        color = colorResource(R.color.gray_text2),
                                        fontSize = textSize.sp,
                                        fontFamily = regularFont,
                                        letterSpacing = 0.sp
                                    )
                                    if (item.docCount > 0 || item.testCount > 0) {
                                        Box(modifier = Modifier.padding(start = 5.dp, top = 7.dp, end = 5.dp, bottom = 7.dp)) {
                                            Divider(
                                                modifier = Modifier
                                                    .width(1.dp)
                                                    .height(dividerHeight.dp),
                                                color = colorResource(R.color.gray_text2)
                                            )
                                        }
                                    }
                                }
                                // The doc segment's trailing separator is drawn when tests or
                                // subtopics follow.
                                if (item.docCount > 0) {
                                    val docLabel = stringResource(if (item.docCount == 1) R.string.doc else R.string.docs)
                                    Text(
                                        text = "${item.docCount}  $docLabel",
                                        modifier = Modifier
                                            .wrapContentWidth()
                                            .wrapContentHeight(),
                                        color = colorResource(R.color.gray_text2),
                                        fontSize = textSize.sp,
                                        fontFamily = regularFont,
                                        letterSpacing = 0.sp
                                    )
                                    if (item.testCount > 0 || item.subtopicCount > 0) {
                                        Box(modifier = Modifier.padding(start = 5.dp, top = 7.dp, end = 5.dp, bottom = 7.dp)) {
                                            Divider(
                                                modifier = Modifier
                                                    .width(1.dp)
                                                    .height(dividerHeight.dp),
                                                color = colorResource(R.color.gray_text2)
                                            )
                                        }
                                    }
                                }
                                // Tests are the last count segment, so no separator is drawn after
                                // them.
                                if (item.testCount > 0) {
                                    val testLabel = stringResource(if (item.testCount == 1) R.string.test else R.string.tests)
                                    Text(
                                        text = "${item.testCount}  $testLabel",
                                        modifier = Modifier
                                            .wrapContentWidth()
                                            .wrapContentHeight(),
                                        color = colorResource(R.color.gray_text2),
                                        fontSize = textSize.sp,
                                        fontFamily = regularFont,
                                        letterSpacing = 0.sp
                                    )
                                }
                            }
                            // "Coming soon" appears when every count (subtopics, videos, tests,
                            // docs) is zero. This sits inside the below-100 block, so it can
                            // follow progress text such as a derived count.
                            if (item.subtopicCount == 0 && item.videoCount == 0 && item.testCount == 0 && item.docCount == 0) {
                                Text(
                                    text = stringResource(R.string.coming_soon),
                                    modifier = Modifier
                                        .wrapContentWidth()
                                        .wrapContentHeight(),
                                    color = colorResource(R.color.gray_text2),
                                    fontSize = 11.sp,
                                    fontFamily = regularFont,
                                    letterSpacing = 0.sp
                                )
                            }
                            // The subtopic count is drawn whenever subtopics exist, at any
                            // percentage below 100. On an expired course it is preceded by
                            // "Pending" and a separator.
                            if (item.subtopicCount > 0) {
                                if (isExpired) {
                                    Text(
                                        text = "Pending",
                                        modifier = Modifier
                                            .wrapContentWidth()
                                            .wrapContentHeight(),
                                        color = countColor,
                                        fontSize = textSize.sp,
                                        fontFamily = regularFont,
                                        letterSpacing = 0.sp
                                    )
                                    Box(modifier = Modifier.padding(start = 5.dp, top = 7.dp, end = 5.dp, bottom = 7.dp)) {
                                        Divider(
                                            modifier = Modifier
                                                .width(1.dp)
                                                .height(dividerHeight.dp),
                                            color = colorResource(R.color.gray_text2)
                                        )
                                    }
                                }
                                val subtopicCount = item.subtopicCount
                                // The plural is used only above one, so 0 or 1 reads "Subtopic".
                                Text(
                                    text = if (subtopicCount > 1) "$subtopicCount Subtopics" else "$subtopicCount Subtopic",
                                    modifier = Modifier
                                        .wrapContentWidth()
                                        .wrapContentHeight(),
                                    color = colorResource(R.color.gray_text2),
                                    fontSize = textSize.sp,
                                    fontFamily = regularFont,
                                    letterSpacing = 0.sp
                                )
                            }
                        }

                        // && binds tighter than ||. The percentage shows when progress is at least
                        // 1% and the course is unmarked, or when the course is marked and its
                        // rounded progress is 100.
                        if (item.percentage >= 1f && !item.isMarkedCompleted ||
                            item.isMarkedCompleted && item.percentage.roundToInt() == 100
                        ) {
                            // The leading separator is drawn only below a rounded 100, because
                            // only then did the count block above put text before it.
                            if (item.percentage.roundToInt() < 100) {
                                Box(modifier = Modifier.padding(start = 5.dp, top = 7.dp, end = 5.dp, bottom = 7.dp)) {
                                    Divider(
                                        modifier = Modifier
                                            .width(1.dp)
                                            .height(dividerHeight.dp),
                                        color = colorResource(R.color.gray_text2)
                                    )
                                }
                            }
                            // An expired course can still round to 100. For example, 99.7 is not
                            // exactly 100f and so can expire, but it rounds to 100; it then reads
                            // "Pending" before its percentage.
                            if (isExpired && item.percentage.roundToInt() == 100) {
                                Text(
                                    text = "Pending",
                                    modifier = Modifier
                                        .wrapContentWidth()
                                        .wrapContentHeight(),
                                    color = countColor,
                                    fontSize = textSize.sp,
                                    fontFamily = regularFont,
                                    letterSpacing = 0.sp
                                )
                                Box(modifier = Modifier.padding(start = 5.dp, top = 7.dp, end = 5.dp, bottom = 7.dp)) {
                                    Divider(
                                        modifier = Modifier
                                            .width(1.dp)
                                            .height(dividerHeight.dp),
                                        color = colorResource(R.color.gray_text2)
                                    )
                                }
                            }
                            // Math.round on a Float returns an Int, so 42.5 becomes 43. The
                            // completed string is appended with no space in between.
                            Text(
                                text = "${Math.round(item.percentage)}${stringResource(R.string.completed)}",
                                modifier = Modifier
                                    .wrapContentWidth()
                                    .wrapContentHeight(),
                                color = progressColor,
                                fontSize = textSize.sp,
                                fontFamily = regularFont,
                                letterSpacing = 0.sp
                            )
                        }
                        // A marked course below a rounded 100 shows "Marked as completed" in place
                        // of the percentage. For example, marked at 60: the block above is false
                        // because 60 is not 100, so only this label appears.
                        if (item.isMarkedCompleted && item.percentage.roundToInt() < 100) {
                            Text(
                                text = "Marked as completed",
                                modifier = Modifier
                                    .wrapContentWidth()
                                    .wrapContentHeight(),
                                color = colorResource(R.color.green_text_percentage),
                                fontSize = textSize.sp,
                                fontFamily = regularFont,
                                letterSpacing = 0.sp
                            )
                        }
                        // The score is truncated before the test, so 0.9 becomes 0 and is hidden.
                        // A shown score always has a leading separator.
                        if (item.attemptedScore.toInt() > 0) {
                            Box(modifier = Modifier.padding(start = 5.dp, top = 7.dp, end = 5.dp, bottom = 7.dp)) {
                                Divider(
                                    modifier = Modifier
                                        .width(1.dp)
                                        .height(dividerHeight.dp),
                                    color = colorResource(R.color.gray_text2)
                                )
                            }
                            Text(
                                text = "${item.attemptedScore.toInt()}% ${stringResource(R.string.score)}",
                                modifier = Modifier
                                    .wrapContentWidth()
                                    .wrapContentHeight(),
                                color = scoreColor,
                                fontSize = textSize.sp,
                                fontFamily = regularFont,
                                letterSpacing = 0.sp
                            )
                        }
                    }
                }
                // The arrow takes the 0.1f weighted share of the row and is drawn against its end
                // edge.
                Image(
                    painter = painterResource(R.drawable.ic_arrow_next_grey),
                    contentDescription = "arrow",
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(0.1f)
                        .padding(end = 8.dp),
                    alignment = Alignment.CenterEnd
                )
            }
            // Colored bar on the start edge: red when the course has expired, green when completed
            if (item.percentage != 100f && !item.isMarkedCompleted) {
                // The red bar uses the same expiry test as the index colour. It is drawn as a
                // later child of the Box, so it sits over the row's start edge. matchParentSize
                // sizes it to the card without stretching the Box.
                if (isDateEnded && hasDateEnded(item.endDate) && item.endDate != "") {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .matchParentSize()
                    ) {
                        // A 4dp-wide Divider serves as the bar. Its start corners are clipped to
                        // 8dp to follow the card outline.
                        Divider(
                            modifier = Modifier
                                .width(4.dp)
                                .fillMaxHeight()
                                .clip(RoundedCornerShape(topStart = 8.dp, bottomStart = 8.dp)),
                            color = colorResource(R.color.red_timer_bg)
                        )
                    }
                }
            } else {
                // Completed or marked courses get the green bar only when isDateEnded is true.
                // Open completed courses have no bar.
                if (isDateEnded) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .matchParentSize()
                    ) {
                        Divider(
                            modifier = Modifier
                                .width(4.dp)
                                .fillMaxHeight()
                                .clip(RoundedCornerShape(topStart = 8.dp, bottomStart = 8.dp)),
                            color = colorResource(R.color.green_text_percentage)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a loading placeholder card: a 67dp placeholder image faded to 35% alpha on the start side,
 * with 18dp of space below it. It has no click handling and shows no text.
 */
@Composable
fun PlaceholderCard(s: String){
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(6.dp),
        shape = RoundedCornerShape(8.dp),
        color = colorResource(id = R.color.white_Card_SIngleSHade),
        shadowElevation = 3.2.dp
    ) {
        Column(horizontalAlignment = Alignment.Start) {
            Row(modifier = Modifier.fillMaxSize()) {
                Column(Modifier
                    .padding(6.dp)
                    .weight(0.8f).fillMaxHeight().alpha(0.35f)) {
                    // The model is a drawable resource id handed straight to AsyncImage, with no
                    // ImageRequest.
                    AsyncImage(
                        model = R.drawable.ic_content_placeholder,
                        contentDescription = "Placeholder",
                        modifier = Modifier.padding(start = 5.dp,top = 2.dp).background(Color.Transparent).size(67.dp),
                        alignment = Alignment.CenterStart
                    )
                    Spacer(modifier = Modifier.padding(bottom = 18.dp))
                }
            }
        }
    }
}

/**
 * Draws a bordered "Retry" label inside a card. A tap in the Box, within the card's 20dp inner
 * padding, calls clickCallbackSub with null, not an index.
 */
@Composable
fun RetryCard(clickCallbackSub: CallbackSub){
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .padding(6.dp),
        shape = RoundedCornerShape(8.dp),
        color = colorResource(id = R.color.white_Card_SIngleSHade),
        shadowElevation = 3.2.dp
    ) {
        Box(modifier = Modifier
            .padding(20.dp)
            .clickable { clickCallbackSub.invoke(null) }) {
            Text(
                text = "Retry",
                modifier = Modifier
                    .border(1.dp, colorResource(id = R.color.black_white), RectangleShape)
                    .padding(15.dp),
                color = colorResource(id = R.color.blue_white),
                fontSize = 14.sp,
                fontFamily = regularFont
            )
        }
    }
}

/**
 * Converts a 0-based index to a 1-based label and zero-pads one-digit numbers: 0 gives "01.", 8
 * gives "09.", and 9 gives "10.".
 */
fun formatIndex(index: Int):String {
    return if(index+1 <=9) "0${index+1}." else "${index+1}."
}
