package com.ali.painting.service;

parcelable PresenceAdapter;
