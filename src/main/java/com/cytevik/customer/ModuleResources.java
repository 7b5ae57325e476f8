/*
 * Holds int aliases of generated R.id view ids in one nested class, so row code can look up views
 * through ModuleResources.ClassViewIds rather than the generated R class. Nothing is computed
 * here, so renaming an id in a layout means renaming it here as well, or the build fails.
 */
package com.cytevik.customer;

import com.cytevik.jonnylevi.R;

/**
 * Resource ids shared by the fitness rows.
 */
public final class ModuleResources {

    /**
     * Private and empty, so the outer holder is never instantiated.
     */
    private ModuleResources() {
    }

    /**
     * View ids of item_schedule_class_row and item_booked_class_row.
     */
    public static final class ClassViewIds {
        /**
         * Each value equals the R.id field it copies, so findViewById with it finds the same view
         * in either row layout, provided that layout declares the id.
         */
        public static final int cardRoot = R.id.cardRoot;
        public static final int layout_header_label = R.id.layout_header_label;
        public static final int layout_expandable = R.id.layout_expandable;
        public static final int layout_header_button = R.id.layout_header_button;
        public static final int layoutSelfCheckInButton = R.id.layoutSelfCheckInButton;
        public static final int imgInsLayout = R.id.imgInsLayout;
        public static final int imgAvatar = R.id.imgAvatar;
        public static final int txtAvatar = R.id.txtAvatar;
        public static final int img_class_photo = R.id.img_class_photo;
        public static final int img_sub_instructor_indicator = R.id.img_sub_instructor_indicator;
        public static final int img_check_in = R.id.img_check_in;
        public static final int txt_class_start_time = R.id.txt_class_start_time;
        public static final int txt_workshop_name = R.id.txt_workshop_name;
        public static final int txt_class_name = R.id.txt_class_name;
        public static final int txt_center_name = R.id.txt_center_name;
        public static final int txtInstructorName = R.id.txtInstructorName;
        /**
         * txtInstructorName above and txt_instructor_name here are two separate ids; a row finds
         * only the one its layout declares.
         */
        public static final int txt_instructor_name = R.id.txt_instructor_name;
        public static final int txt_class_duration = R.id.txt_class_duration;
        public static final int txt_class_description = R.id.txt_class_description;
        public static final int txt_ok_close = R.id.txt_ok_close;
        public static final int txt_registration_status = R.id.txt_registration_status;
        public static final int txt_book_now_header = R.id.txt_book_now_header;
        public static final int txt_book_now_counter = R.id.txt_book_now_counter;
        public static final int txt_book_now_footer = R.id.txt_book_now_footer;
        public static final int txt_cancel_button = R.id.txt_cancel_button;
        public static final int txt_check_in_status = R.id.txt_check_in_status;
        public static final int txt_utc_label = R.id.txt_utc_label;

        /**
         * Private, so ClassViewIds serves only as a namespace for the ids.
         */
        private ClassViewIds() {
        }
    }
}
