package com.ali.painting.model;

parcelable Note;
