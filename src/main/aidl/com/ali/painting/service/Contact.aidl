package com.ali.painting.service;

parcelable Contact;
